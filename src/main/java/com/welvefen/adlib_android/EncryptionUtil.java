/*
 * DES and triple-DES helpers. Keys are loaded from or generated into key files, or built from
 * plain or hex text. Callers store them in the static desKeySpec and tripleDesKeySpec fields,
 * which the triple-DES methods, the key getters and the file helpers read, so those fields must be
 * set first. The byte methods build a Cipher per call. The string wrappers hex-encode ciphertext
 * through AdStringUtils and return null on any failure. The file helpers load a whole file,
 * transform it in memory, write the result to a target path, and return null on failure.
 */
package com.welvefen.adlib_android;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

	/**
	 * Log tag and message prefix used only by decryptFile.
	 */
	private static final String[] strings = {decodeString(xorChars("")),decodeString(xorChars(""))};
	
	/**
	 * Set by callers. It is the DES key read by getDesKeyEncoded and by the file helpers when
	 * tripleDes is false.
	 */
	public static DESKeySpec desKeySpec;
	/**
	 * Set by callers. It is the key for every triple-DES operation here and for
	 * getTripleDesKeyEncoded.
	 */
	public static SecretKeySpec tripleDesKeySpec;

	
	private static final String tripleDesAlgorithm = decodeString(xorChars(""));
	private static final String tripleDesKeyFilePath = decodeString(xorChars(""));
	private static final String desKeyFilePath = decodeString(xorChars(""));
	private static final String desAlgorithm = decodeString(xorChars(""));
	
	/**
	 * 加载或创建DES秘钥
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static DESKeySpec loadOrCreateDesKey() throws IOException,NoSuchAlgorithmException,InvalidKeyException{
		// An 8-byte buffer, the length DESKeySpec reads. An existing key file is read into it.
		// Otherwise a 56-bit key is generated and its encoded bytes are written to the file, so
		// later calls reuse the same key.
		byte[] desBytes = new byte[8];
		File file = new File(desKeyFilePath);
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				inputStream.read(desBytes);
			} else {
				KeyGenerator keyGen = KeyGenerator.getInstance(desAlgorithm);
				keyGen.init(56);
				desBytes = keyGen.generateKey().getEncoded();
				outputStream = new FileOutputStream(file);
				outputStream.write(desBytes);
			}
		} catch (IOException e) {
			// Rethrows so the caller sees the failure, while finally still closes whichever stream
			// was opened.
			throw e;
		}finally{
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
		return new DESKeySpec(desBytes);
	}
	
	/**
	 * 加载或创建3DES秘钥
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public static SecretKeySpec loadOrCreateTripleDesKey() throws IOException,NoSuchAlgorithmException{
		// A 24-byte buffer for a stored key. An existing key file is read into it. Otherwise a
		// 168-bit key is generated with tripleDesAlgorithm and its encoded bytes are saved, so
		// later runs reuse the same key.
		byte[] tripleDesBytes = new byte[24];
		File file = new File(tripleDesKeyFilePath);
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				inputStream.read(tripleDesBytes);
			} else {
				KeyGenerator keyGen = KeyGenerator.getInstance(tripleDesAlgorithm);
				keyGen.init(168);
				tripleDesBytes = keyGen.generateKey().getEncoded();

				outputStream = new FileOutputStream(file);
				outputStream.write(tripleDesBytes);
			}
		} catch (IOException e) {
			throw e;
		}finally{
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
		return new SecretKeySpec(tripleDesBytes, tripleDesAlgorithm);
	}
	
	/**
	 * 编译DES秘钥
	 * @param str 秘钥字符串
	 * @throws NoSuchAlgorithmException 不支持的算法，指定算法不存在
	 * @throws InvalidKeyException 密钥失效，秘钥字符串不一致或不合法。如DES长度必须为8，或意外字符
	 */
	public static DESKeySpec desKeyFromText(String str) throws NoSuchAlgorithmException,InvalidKeyException {
		// Uses the platform-default bytes of the text. DESKeySpec takes the first 8 and throws
		// InvalidKeyException when fewer than 8 exist.
		return new DESKeySpec(str.getBytes());
	}

	public static DESKeySpec desKeyFromEncodedText(String str) throws NoSuchAlgorithmException,InvalidKeyException {
		// Treats the text's bytes as input to AdStringUtils.fromHex and builds the key from the
		// decoded bytes.
		return new DESKeySpec(AdStringUtils.fromHex(str.getBytes()));
	}

	public static DESKeySpec desKeyFromDoubleEncodedText(String str) throws NoSuchAlgorithmException,InvalidKeyException, UnsupportedEncodingException {
		// Decodes twice: fromHex yields bytes, those become a String, and that String's
		// default-charset bytes form the key.
		str = new String(AdStringUtils.fromHex(str.getBytes()));
		return new DESKeySpec(str.getBytes());
	}
	
	public static SecretKeySpec tripleDesKeyFromEncodedText(String str) throws NoSuchAlgorithmException{
		return new SecretKeySpec(AdStringUtils.fromHex(str.getBytes()), tripleDesAlgorithm);
	}
	
	public static SecretKeySpec tripleDesKeyFromText(String str) throws NoSuchAlgorithmException{
		return new SecretKeySpec(str.getBytes(), tripleDesAlgorithm);
	}
	
	/**
	 * Requires desKeySpec to be set, and returns its raw key bytes through AdStringUtils.toHex.
	 */
	public static String getDesKeyEncoded(){
		return AdStringUtils.toHex(desKeySpec.getKey());
	}
	
	public static String getTripleDesKeyEncoded(){
		return AdStringUtils.toHex(tripleDesKeySpec.getEncoded());
	}
	
	
	
	/**
	 * DES加密操作
	 * @param source 源数据
	 * @param dks 密钥
	 * @return 转换后的数据
	 * @throws Exception
	 */
	public static byte[] encryptDes(byte[] source, DESKeySpec dks) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlgorithm);
		// Converts the spec to a SecretKey through the factory. The cipher is then initialised
		// with a fresh SecureRandom, and the mode and padding are whatever desAlgorithm names.
		SecretKey key = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(desAlgorithm);
		// 用密匙初始化Cipher对象,加密模式
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);

		return cipher.doFinal(source);
	}
	
	/**
	 * 3DES加密操作
	 * @param source 源数据
	 * @return 转换后的数据
	 * @throws Exception
	 */
	public static byte[] encryptTripleDes(byte[] source) throws Exception {
		// Uses the static tripleDesKeySpec directly as the key, with no factory step.
		Cipher cipher = Cipher.getInstance(tripleDesAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, tripleDesKeySpec);

		return cipher.doFinal(source);
	}

	/**
	 * DES解密操作
	 * @param src 源数据
	 * @param dks 密钥
	 * @return 原数据
	 * @throws Exception
	 */
	public static byte[] decryptDes(byte[] src, DESKeySpec dks) throws Exception {
		//DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();

		//创建一个密匙工厂，然后用它把DESKeySpec转换成
		//一个SecretKey对象
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desAlgorithm);
	    SecretKey key = keyFactory.generateSecret(dks);

	    //Cipher对象实际完成解密操作
	    Cipher cipher = Cipher.getInstance(desAlgorithm);

	    //用密匙初始化Cipher对象，解密模式
	    cipher.init(Cipher.DECRYPT_MODE, key, sr);

	    //正式执行解密操作

	    return cipher.doFinal(src);
	}
	
	/**
	 * 3DES解密操作
	 * @param src 源数据
	 * @return 原数据
	 * @throws Exception
	 */
	public static byte[] decryptTripleDes(byte[] src) throws Exception {
		Cipher cipher = Cipher.getInstance(tripleDesAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, tripleDesKeySpec);

		return cipher.doFinal(src);
	}
	
	
	/**
	 * DES加密字符串
	 * @return 并编码成16进制字符串，出错时返回null
	 */
	final public static String encryptDesString(String source,
			DESKeySpec dks) {
		try{
			// Encrypts the source's default-charset bytes, then hex-encodes them. Any exception,
			// including an unset or invalid key, is printed and yields null.
			return AdStringUtils.toHex(encryptDes(source
				.getBytes(), dks));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * 3DES加密字符串
	 * @return 并编码成16进制字符串，出错时返回null
	 */
	final public static String encryptTripleDesString(String source) {
		try{
			return AdStringUtils.toHex(encryptTripleDes(source.getBytes()));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * DES解密字符串
	 * @return 返回字符串，出错时返回null
	 */
	final public static String decryptDesString(String source,
			DESKeySpec dks) {
		try{
			// Hex-decodes first, then decrypts, and rebuilds the text with the default charset.
			// Bad hex, a wrong key or bad padding all end in null.
			byte[] decrypt = decryptDes(AdStringUtils.fromHex(source
					.getBytes()), dks);
			return new String(decrypt);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 3DES解密字符串
	 * @return 返回字符串，出错时返回null
	 */
	final public static String decryptTripleDesString(String source) {
		try{
			byte[] decrypt = decryptTripleDes(AdStringUtils.fromHex(source.getBytes()));
			return new String(decrypt);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Creates the target file if it is missing, then encrypts the source with the triple-DES or
	 * DES static key depending on the flag.
	 */
	public static File encryptFile(File path, String endPath, boolean tripleDes){
		FileInputStream input = null;
		FileOutputStream output = null;
		File newFile = new File(endPath);
		if(!newFile.exists()){
			try {
				newFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			input = new FileInputStream(path);
			// The buffer is sized to input.available(). For an empty file it has zero length, so
			// the first read returns 0, the loop never runs, and an empty target is written.
			ByteArrayOutputStream bout = new ByteArrayOutputStream(input.available());
			byte[] b = new byte[input.available()];
			// Each read of the full buffer is encrypted on its own and appended. All output stays
			// in memory until the single write below.
			while(input.read(b)>0){
				byte[] encode = tripleDes?encryptTripleDes(b):encryptDes(b, EncryptionUtil.desKeySpec);
				bout.write(encode, 0, encode.length);
			}
			input.close();
			bout.close();
			output = new FileOutputStream(newFile);
			BufferedOutputStream bos = new BufferedOutputStream(output);
			bos.write(bout.toByteArray());
			bos.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (input != null)
					input.close();
			} catch (IOException e1) {
			}
			// On any failure the input is closed and null is returned. A target file created above
			// is left in place.
			return null;
		}
		
		return newFile;
	}
	
	public static File decryptFile(File path, String endPath, boolean tripleDes){
		FileInputStream input = null;
		FileOutputStream output = null;
		File newFile = new File(endPath);
		if(!newFile.exists()){
			try {
				newFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			input = new FileInputStream(path);
			int availableSize = input.available();
			// 截断为8字节分组的整数倍
			availableSize = availableSize - availableSize%8;
			Log.i(strings[1], strings[0]+availableSize);
			ByteArrayOutputStream bout = new ByteArrayOutputStream(availableSize);
			byte[] b = new byte[availableSize];
			// Reads buffer-sized chunks until read returns 0 or less, decrypting and appending
			// each. With a zero-length buffer the first read returns 0, so the output is empty.
			do{
				if(input.read(b)<=0){
					break;
				}
				byte[] decode = tripleDes?decryptTripleDes(b):decryptDes(b, EncryptionUtil.desKeySpec);
				bout.write(decode, 0, decode.length);
			}while(true);
			input.close();
			bout.close();
			output = new FileOutputStream(newFile);
			BufferedOutputStream bos = new BufferedOutputStream(output);
			bos.write(bout.toByteArray());
			bos.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (input != null)
					input.close();
			} catch (IOException e1) {
			}
			return null;
		}
		
		return newFile;
	}
	/**
	 * Flips a one-character input with key 73. Inputs of any other length are returned unchanged.
	 */
	private static char[] xorChars(String str){
		char[] charArray = str.toCharArray();
		if(charArray.length==1){
			charArray[0] ^= 73;

		}
		return charArray;
	}
	/**
	 * XORs each character with one of five keys chosen by index mod 5, so index 6 uses key 77. The
	 * result is then interned.
	 */
	private static String decodeString(char[] charArray){
		for(int i=0;i<charArray.length;i++){
			charArray[i] ^= (char) (i%5==0?33:i%5==1?77:i%5==2?105:i%5==3?83:73);
		}
		return new String(charArray).intern();
	}
}
