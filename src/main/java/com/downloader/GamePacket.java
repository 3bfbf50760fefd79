/*
 * Validates and reads a framed binary packet. The frame holds a 16-bit little-endian command id, a
 * 16-bit little-endian body length, two 0x0D bytes, the body, and two trailing 0x0D bytes. The
 * constructor rejects data that fails checkValidPacket, and the read methods then walk the body
 * with the cursor mBodyOffset. When too few body bytes remain, each read returns 0 or an empty
 * string instead of moving into the trailing bytes. codecPack swaps the nibbles of every body byte
 * in a valid packet.
 */
package com.downloader;

import android.util.Log;

public class GamePacket {
	static  String TAG="bear/GamePacket";
	byte[]                mPacketData;
	/**
	 * Read cursor, which starts just past the six header bytes.
	 */
	int mBodyOffset=6;			
	 
	public GamePacket(ByteBufferEx box)throws Exception{ 
		mPacketData=box.getData();
		if(!checkValidPacket(mPacketData)){
			throw new Exception("invalid game packet");
		}
	}
	static boolean checkValidPacket(byte[] data)
	{
		return checkValidPacket(data,data.length);
	}
	/**
	 * A rawDataLength of -1 means the whole array. The frame length must equal body length plus 8,
	 * so a 3-byte body needs exactly 11 bytes.
	 */
	static boolean checkValidPacket(byte[] data,int rawDataLength)
	{
		boolean result=false;
        if(rawDataLength==-1){
        	rawDataLength = data.length;
        }
	          if(rawDataLength<8 || rawDataLength>data.length){
	        	  Log.w(TAG,"invalid packet#0");
	        	  return false;
	          }
	          int bodyLen = (data[2]&0xFF)+((data[3]&0xFF)<<8);

	          if(data[4] !=0x0D ){        	  
	        	  Log.w(TAG,"invalid packet#1");
	          }
	          else if(data[5] !=0x0D ){
	        	  Log.w(TAG,"invalid packet#2");
	          }
	          else if(bodyLen+8 !=rawDataLength){
	        	  Log.w(TAG,"invalid packet#3");
	          }
	          else  if(data[rawDataLength-2] !=0x0D ){
	        	  Log.w(TAG,"invalid packet#4");
	          }
	          else  if(data[rawDataLength-1] !=0x0D ){
	        	  Log.w(TAG,"invalid packet#5");
	          }	     
	          else{
	        	  result = true;
	          }
          return result;
	}

	/**
	 * Returns null for data shorter than 8 bytes or an invalid frame. Each body byte has its
	 * nibbles swapped, so 0x3A becomes 0xA3, and applying the method twice gives back the original
	 * body.
	 */
	static public ByteBufferEx codecPack(ByteBufferEx raw)
	{		
		ByteBufferEx ret=null;
		byte[] tmp;
		int len;
		if(raw.getActualDataLength()<8){			
			assert(false);
			return ret;
		}
          tmp=raw.getData();          
          if(!checkValidPacket(tmp)){                  	
        	  return ret;
          }
          len=(tmp[2]&0xFF)+((tmp[3]&0xFF)<<8);
          byte s,b;
          assert(tmp[4] ==0x0D);
          assert(tmp[5] ==0x0D);
          assert(len+8 ==tmp.length);
          assert(tmp[tmp.length-2] ==0x0D );
          assert(tmp[tmp.length-1] ==0x0D );
          // swap the high and low nibble of every body byte
          for(int i= 6;i<len+6;i++){
        	  s = tmp[i];
        	  b = (byte)((s&0xF)<<4);
        	  b |= (s&0xF0)>>4;                		  
        	  tmp[i]=b;
          }
          ret = new ByteBufferEx(tmp.length);
          ret.write(tmp);
          return ret;                                  
	}
	public short getCmdId(){	
		byte[]data = mPacketData;
		short cmd=(short)(unsignedByteToInt(data[0])+ (unsignedByteToInt(data[1])<<8));
		return cmd;
	}
	/**
	 * Built from two bytes and cast to short, so lengths from 32768 upward come back negative.
	 */
	public short getBodyLength(){     	
		byte[] data = mPacketData;
		short bodyLen = (short)(unsignedByteToInt(data[2]) + (unsignedByteToInt(data[3])<<8));
		return bodyLen;     
	}

	/**
	 * Excludes the two trailing 0x0D bytes, so reads stop before the frame end.
	 */
	private int remainingBodyBytes(){
		return mPacketData.length - 2 - mBodyOffset;
	}

	public byte readByte(){
		byte[] data = mPacketData;		 
		if(remainingBodyBytes()<1){
			return 0;
		}
		byte ret=data[mBodyOffset];
		mBodyOffset++;
		return ret;
	}
	public short readShort(){     
		byte[]data = mPacketData;
		short b0,b1;
		if(remainingBodyBytes()<2){
			return 0;
		}
		b0= (short)unsignedByteToInt(data[mBodyOffset++]);        	
		b1 = (short)unsignedByteToInt(data[mBodyOffset++]);       
		return (short)(b0+(b1<<8));
	}
	static int unsignedByteToInt(byte b) {
		return b & 0xFF;

	}
	/**
	 * Little-endian: bytes 01 00 00 80 give 0x80000001, which is negative as an int.
	 */
	public int readInt(){
		byte[] data = mPacketData;

		int b0,b1,b2,b3;

		if(remainingBodyBytes()<4){
			return 0;
		}
		b0 = unsignedByteToInt(data[mBodyOffset++]);
		b1 = unsignedByteToInt(data[mBodyOffset++]);
		b2 = unsignedByteToInt(data[mBodyOffset++]);
		b3 = unsignedByteToInt(data[mBodyOffset++]);
		if(b0<0){
			b0=-b0;
		}
		int ret = b0+
				(b1<<8)+
				(b2<<16)+
				(b3<<24);
		return ret;
	}
	/**
	 * A 2-byte length prefix comes first. If that length is zero or less, or larger than the
	 * remaining body, the prefix is consumed and an empty string is returned. The text is decoded
	 * with the platform default charset.
	 */
	public String readString(){
		byte[] data = mPacketData;
		short strLength=readShort();        	

		String ret="";
		if(strLength>0 && strLength<=remainingBodyBytes()){        		
			byte[]tmp = new byte[strLength];
			System.arraycopy(data, mBodyOffset, tmp, 0, strLength);        		
			mBodyOffset += strLength;
			ret = new String(tmp);
		}
		return ret;
	}
}
