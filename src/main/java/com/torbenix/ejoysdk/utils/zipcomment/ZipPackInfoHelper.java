/*
 * Finds the package's secondary channel id and caches it in preferences. On a cache miss
 * getSubChannelId first asks Client.read for the package file's "c" value. If that is empty, it
 * parses the package's zip comment through ZipPackInfoOut. A non-empty result is Base64-decoded
 * and AES-decrypted by decode. The comment payload is a two-byte header that must equal protoHead,
 * then a two-byte size, then that many bytes in Properties format, then optional extension bytes.
 */
package com.torbenix.ejoysdk.utils.zipcomment;

import android.content.Context;
import android.util.Base64;

import com.torbenix.ejoysdk.EjoyPreference;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.AESUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.StringUtil;
import com.ejoysdk.gpms.sdk.Client;
import com.ejoysdk.gpms.sdk.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * 游戏包二级渠道号读取工具
 *
 */
public final class  ZipPackInfoHelper {
	private final static String TAG = "ZipPackInfoHelper";
	private static final String KEY_ET = "encryptType";
	private static final ZipCommentHelper.ZipShort protoHead = new ZipCommentHelper.ZipShort(0x4D98);

	private static class PropertyKey {
		private final static String CH = "c";
	}
	private static final String EJOY_SUB_CHANNEL_ID = "ejoy_sub_channel_id";
	/**
	 * Key and IV bytes use the platform default charset. It returns "" when the plaintext is empty
	 * or decryption throws, and the Base64 step runs outside the try.
	 */
	public static  String decode(String src,String key,String iv){
		byte[] decodeBase64 = Base64.decode(src.getBytes(),Base64.DEFAULT);
		String result="";
		try {
			byte[] aesKey = key.getBytes();
			byte[] aesIv = iv.getBytes();
			byte[] decrypted = AESUtil.getAESDecodeIV(aesKey, aesIv, decodeBase64);
			result = new String(decrypted);
			if(StringUtil.isEmpty(result)){
				LogUtil.d(TAG,"the subChannelId decode error");
				return "";
			}
			LogUtil.d(TAG,"the subChanneId is " + result);
			return result;
		}catch (Exception e){
			LogUtil.d(TAG,"the subChannelId decode error:" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}
	/*
	 * 获取二级渠道号
	 */
	public synchronized static String getSubChannelId( Context pContext){
		// A null preference means the id was never stored; an empty stored value means an earlier
		// lookup found nothing and is not retried.
		String cache =  "";
		try{
			cache = EjoyPreference.getString(EJOY_SUB_CHANNEL_ID);
			if ( cache == null){
				String ch =  read();
				cache = ch;
				if ( !StringUtil.isEmpty(ch)){
					LogUtil.d(TAG,"读取游戏包本身二级渠道号[加密]：" + ch);
					cache =decode(ch,"YOUR_AES_KEY","YOUR_AES_IV");
					LogUtil.d(TAG,"读取游戏包本身二级渠道号：" + cache);
				}else{
					// Fallback to the zip comment of this package's own file path.
					ch=readCH(pContext.getPackageResourcePath());
					if ( !StringUtil.isEmpty(ch)){
						LogUtil.d(TAG,"读取游戏包本身二级渠道号[加密]：" + ch );
						cache = decode(ch,"YOUR_AES_KEY","YOUR_AES_IV");
						LogUtil.d(TAG,"读取游戏包本身二级渠道号：" + cache);
					}else{
						cache = "";
						LogUtil.d(TAG,"读取不到游戏包本身二级渠道号 设置默认值：" + cache);
					}
				}
				// Stored even when empty, so later calls take the cached branch.
				EjoyPreference.setString(EJOY_SUB_CHANNEL_ID, cache);
			}else{
				LogUtil.d(TAG,"读取缓存二级渠道号：" + cache );
			}
		}catch(Throwable ex){
			// An exception skips the preference write, so the next call repeats the lookup.
			ex.printStackTrace();
		}
		return cache;
	};
	
	/**
	 * Uses the SDK's held context, not the caller's.
	 */
	public static String read() {
		String path = EjoySDK.getInstance().getCtx().getPackageResourcePath();
		return read(path);
	}
	public static String read(String file) {
		Result result = Client.read(file);
		if (result.isSuccess()) {
			Map<String, String> m = result.getResult().getVal();
			// A null map gives "", while a missing key gives null.
			return m==null?"":m.get(PropertyKey.CH);
		} else {
			return "";
		}		
	}
	
	
	/**
	 * 读取CH
	 * @param jarPath
	 * @return
	 * @throws IOException
	 */
	public static  String readCH(String jarPath) throws IOException {
		return readProperty(jarPath, PropertyKey.CH);
	}
	
	public static  String readEncryptType(String jarPath) throws IOException {
		return readProperty(jarPath, KEY_ET);
	}
	/**
	 * 读取属性
	 * @param jarPath
	 * @return
	 * @throws IOException
	 */
	public static  String readProperty(String jarPath,String property) throws IOException {
		// Null means the package has no comment to parse.
		byte[] input = ZipCommentHelper.readComment(jarPath);
		if (input == null){
			return null;
		}
		ZipPackInfoOut packInfo = new ZipPackInfoOut(input);
		for(Object key : packInfo.properties.keySet()){
			LogUtil.d(TAG,"key:"+key);
			LogUtil.d(TAG,"value:"+packInfo.properties.getProperty(key.toString()));
		}
		return packInfo.properties.getProperty(property);
	}
	
	private static  class ZipPackInfoOut {
		Properties properties = new Properties();
		/**
		 * 扩展数据
		 */
		byte[] extendData;
		/**
		 * Example: 18 bytes made of a 2-byte header, a size of 10, 10 property bytes and 4 more
		 * bytes give eLength = 18 - 2 - 10 - 2 = 4 extension bytes.
		 */
		ZipPackInfoOut(byte[] in) throws IOException {
			if (in == null ){
				throw new IOException("data is null");
			}
			ByteBuffer byteBuffer = ByteBuffer.wrap(in);
			int headerSize = protoHead.getBytes().length;
			byte[] tmp = new byte[headerSize];
			byteBuffer.get(tmp);
			ZipCommentHelper.ZipShort zheader =  new ZipCommentHelper.ZipShort(tmp);
			// A header mismatch is reported with the whole payload dumped in the message.
			if ( ! protoHead.equals(zheader)){
				throw new ProtocolException("unknow protocl [" + Arrays.toString(in) + "]");
			}
			// At least three bytes must follow the header, so a bare size field with nothing after
			// it is rejected.
			if ( in.length - headerSize <=2)
				throw new IOException("data.length is less than 2");
			tmp = new byte[2];
			byteBuffer.get(tmp);
			int propDataSize = new ZipCommentHelper.ZipShort(tmp).getValue();
			// The declared property size must fit in the bytes after the size field, or reading it
			// would underflow.
			if ( in.length - headerSize - 2 < propDataSize)
				throw new IOException("data.length is not right");
			tmp = new byte[propDataSize];
			byteBuffer.get(tmp);
			properties.load(new ByteArrayInputStream(tmp));
			int eLength = in.length - headerSize - propDataSize -2;
			if(eLength > 0 ){
				extendData = new byte[eLength];
				byteBuffer.get(extendData);
			}
		}
		@Override
		public String toString() {
			return "ZipPackInfoOut [properties=" + properties + ", extendData="
					+ Arrays.toString(extendData) + "]";
		}
		
		
	}
}
