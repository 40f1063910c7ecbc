/*
 * Scrambles a string by splitting each byte into two nibbles and masking each with a cycling key
 * byte. The doubled byte array is then Base64-encoded, and decode reverses these steps.
 */
package com.lanrovan.android.loginregistersdk.e;

//数据简单混淆， 固定密码形式，非动态改变密钥。
public class MixCipher {
	
	/**
	 * Key bytes are picked by output position, so encode and decode must share this array
	 * unchanged.
	 */
	private static Byte[] mixKey = new Byte[]{'0', '0', '0', '0', '0', '0'}; 
	
	public static String encode(String data) {
		if(data == null)
			return null;
		byte[] dataBytes = data.getBytes(); //string -> bytes
		int len = dataBytes.length;
		// The output is twice the input length: 3 input bytes become 6 before Base64.
		byte[] destData = new byte[len << 1];   //每字节扩展为两字节
		int mixLen = mixKey.length;
		for(int i = 0; i < len; ++i) {
			// Output byte 2i uses key index (2i mod 6) and output byte 2i+1 uses (2i+1 mod 6).
			// With six key bytes, the pattern repeats every three input bytes.
			byte mixer = mixKey[(i << 1) % mixLen]; 
			Byte high4Mixer = (byte) (mixer & 0x70); //取掩码前4位，避免异或高4位为0
			Byte low4Mixer  = (byte) (mixer & 0x0F); //取掩码后4位，避免异或低4位为0
			
			Byte high4 = (byte) (dataBytes[i] >> 4) ; //取字节高4位
			Byte low4  = (byte) (dataBytes[i] & 0x0F);//取字节低4位
        	
        	// The key supplies bits 4 to 6, and the low nibble carries the data nibble XORed with
        	// the key's low nibble.
        	destData[i << 1] =  (byte) (high4Mixer | (high4 ^ low4Mixer)); //扩展后为前一字节
        	mixer = mixKey[((i << 1) + 1) % mixLen]; //后一字节使用下一位掩码
        	high4Mixer = (byte) (mixer & 0x70);
        	low4Mixer  = (byte) (mixer & 0x0F);
        	destData[(i << 1) + 1] = (byte) (high4Mixer | (low4 ^ low4Mixer)); //扩展后为后一字节
		}
		
		return Base64.encode(destData); //bytes -> base64
	}
	
	public static String decode(String data) {
		if(data == null)
			return null;
		byte[] dataBytes = Base64.decode(data); //base64 -> bytes
		int len = dataBytes.length;
		byte[] destData = new byte[len >> 1];  //每两字节还原为一字节
		int mixLen = mixKey.length;
        // i steps through output pairs, so key indexes i and i+1 match the encoder's 2i and 2i+1.
        for(int i = 0; i < len; i += 2) { //两字节还原为一字节
        	Byte mixer = (byte) (mixKey[i % mixLen] & 0x0F); //取掩码后4位，避免异或低4位为0
            Byte high4 = (byte) (dataBytes[i] & 0x0F ^ mixer); //还原为高4位
            
            mixer = (byte) (mixKey[(i + 1) % mixLen] & 0x0F);
            // Only the low nibble of each byte is used; the key bits that encode ORed in above it
            // are discarded.
            Byte low4  = (byte) ((dataBytes[i + 1] & 0x0F ^ mixer ) & 0x0F);//还原为低4位
            
            destData[i >> 1] = (byte)((high4 << 4) | low4); //由高4位和低4位合并为一个字节
        }
        // Uses the platform default charset, the same one getBytes used in encode.
        return new String(destData); // bytes -> string
    }

}
