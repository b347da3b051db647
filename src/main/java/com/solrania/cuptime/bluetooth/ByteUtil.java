/*
 * Static helpers that read two-byte values as little- or big-endian ints and write them back, turn
 * hex character arrays into bytes, and pull ASCII or UTF-8 strings from fixed offsets in received
 * byte arrays. No state is shared. No method checks array length, so a source shorter than the
 * offsets read throws ArrayIndexOutOfBoundsException.
 */
package com.solrania.cuptime.bluetooth;

import java.io.UnsupportedEncodingException;

public class ByteUtil {
	/**
	 * 根据低位存储的结构读取某一个字节的short值
	 * @param src
	 * @return
	 */
	public static int readLeShort(byte[] src){
	    // Byte 0 is the low byte. Masking with 0xFF stops negative bytes from sign-extending, so
	    // {0x34, 0x12} gives 0x1234 (4660), and the result always stays within 0 to 65535.
	    int value = 0;
	     
	    for(int i = 0; i < 2; i++){
	        // 向左移动i个字节
	        value += (src[i] & 0xFF) << (8 * i);  
	    } 
	    return value;
	}
	
	/**
	 * 将一个short整型值转换成2个字节，低位在前
	 * @param num
	 * @return
	 */
	public static byte[] shortToBytes(int num) {  
        // Only the low 16 bits of num are kept, so 0x1234 becomes {0x34, 0x12}, which readLeShort
        // reads back.
        byte[] b = new byte[2];  
        b[1] = (byte) ((num >> 8) & 0xFF);  
        b[0] = (byte) (num & 0xFF);
        return b;  
    }
	/**
	 * 将十六进制字符数组转换成字节数组
	 * @param chars
	 * @param length
	 * @return
	 */
	public static byte[] hexToBytes(char[] chars, int length){
    	// Chars 2i and 2i+1 form byte i, so an odd length drops the last char.
    	byte[] data = new byte[length/2];
        for(int i = 0; i < data.length; i++){
        	data[i] = hexPairToByte(new byte[]{(byte)chars[i * 2], (byte)chars[i * 2 + 1]});
        }
        return data;
    }
	 /**
     *拆分一个字节的低7个bit.
     */
    public static int []toBits(byte data){
        // Bit 0 lands in result[0], so 0x05 gives {1,0,1,0,0,0,0}, and bit 7 is never read.
        int [] result = new int [7] ;
        int nbr = data & 0xFF ;
        for(int i = 0 ; i< 7 ; i++ ){
            if((nbr&(0x01))==1){
                result[i] = 1 ;
            }else{
                result[i] = 0 ;
            }
            nbr = nbr>>1 ;
        }
        return result ;
    }
    //one byte to int
    public static int toUnsigned(byte bValue) {
        // Byte -1 becomes 255.
        int b = 0;
        b |= bValue & 0xff;
        return b;
    }
    
    /**
     * 根据高位在前的结构读取short值
     * @param src
     * @return
     */
    public static int readBeShort(byte[] src){
        // Byte 0 is the high byte here, so {0x12, 0x34} gives 0x1234.
        int value = 0;
         
        for(int i = 0; i < 2; i++){
            // 向左移动(1-i)个字节
            value += (src[i] & 0xFF) << (1 - i) * 8;  
        } 
        return value;
    }
  //--------readShort方法-------
    public static int readShortAt2(byte[] src){
        // This reader and the three below repeat readLeShort at offsets 2, 4, 6 and 8, so src
        // needs at least offset + 2 bytes.
        int value = 0;     
        for(int i = 0; i < 2; i++){
            // 向左移动i个字节
            value += (src[i+2] & 0xFF) << i * 8;  
        } 
        return value;
    }
    //--------readShort方法-------
    public static int readShortAt4(byte[] src){
        int value = 0;     
        for(int i = 0; i < 2; i++){
            // 向左移动i个字节
            value += (src[i+4] & 0xFF) << i * 8;  
        } 
        return value;
    }
    //--------readShort方法-------
    public static int readShortAt6(byte[] src){
        int value = 0;     
        for(int i = 0; i < 2; i++){
            // 向左移动i个字节
            value += (src[i+6] & 0xFF) << i * 8;  
        } 
        return value;
    }
    //--------readShort方法-------
    public static int readShortAt8(byte[] src){
        int value = 0;     
        for(int i = 0; i < 2; i++){
            // 向左移动i个字节
            value += (src[i+8] & 0xFF) << i * 8;  
        } 
        return value;
    }
    //----------读取字符串-----------
	public static String readAsciiString(byte[] src) {
		// Reads src[0] - 2 bytes starting at index 2. With src[0] = 5 it returns three chars from
		// indexes 2 to 4, and with src[0] of 2 or less it returns an empty string.
		String v = "";
		for (int i = 0; i < (src[0] - 2); i++) {
			v += (char) src[i + 2];
		}
		return v;
	}
	//----------读取字符串-----------
    public static String readUtf8String(byte[] src) {
        String v = "";
        byte buffer[] = null;
        try {
            // src[0] is signed, so a length byte below 2 or above 127 gives a negative size, and
            // NegativeArraySizeException leaves the method.
            int length = (int)src[0]-2;
            buffer = new byte[length];
            for (int i = 0; i <length ; i++) {
                buffer[i] = src[i + 2];
            }
            v = new String(buffer, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return v;
    }
    /**
     * Reads the 12 bytes at indexes 11 to 22. The count of non-zero bytes sets how many leading
     * bytes are decoded, so "AB" followed by ten zero bytes yields "AB".
     */
    public static String readNameField(byte[] src) {
        String v = "";
        byte temp[] = null;
        try {
            int length = 12;
            int l2 = 0 ;
            byte[] buffer = new byte[length];
            for (int i = 0; i <length ; i++) {
                buffer[i] = src[i + 11];
                if(src[i + 11] != 0){
                   ++l2; 
                }
            }
            temp = new byte[l2] ;
            for(int i = 0; i <l2; i++){
                temp[i] = buffer[i] ;
            }   
            v = new String(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return v;
    }
    
    /**
     * Shifts in one nibble per char, high char first. The ranges are ASCII '0'-'9', 'a'-'f' and
     * 'A'-'F', so "3f" gives 0x3F, and any other char makes the pair return 1.
     */
    private static byte hexPairToByte(byte[] src){
    	byte data = 0;
    	for(int i = 0; i < 2; i++){
    		data <<= 4;
    		
    		int cur = src[i];
    		if(cur >= 48 && cur <= 57){
    			cur -= 48;
    		}else if(cur >= 97 && cur <= 102){
    			cur -= 87;
    		}else if(cur >= 65 && cur <= 70){
    			cur -= 55;
    		}else{
    			return 1;
    		}
    		data |= cur;
    	}
    	return data;
    }
}
