/*
 * Unpacks a resource that bundles several PNG images into an array of Image objects. CreateImage
 * reads the whole resource into m_buffer and parses a header whose bytes are XORed with a fixed
 * mask. The header holds an image count, a flag byte, the optional palette and transparency blocks
 * shared by all the images, and an 8-byte offset/length entry per image. For each image it
 * rebuilds a full PNG in a new buffer: the signature, the image's first chunk, the shared chunks,
 * its remaining chunks and a closing block. m_buffer and m_filePoint are static, so one decode
 * must finish before another starts.
 */
package com.dornefen.Other;

import com.game.Engine.Image;
import com.game.Engine.Manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class CPngDecoder {
	//PNG 文件头
	private static byte PNGHEAD[]    ={ -119,80,78,71,13,10,26,10 };
	//IEND 数据块
	private static byte IEND[]       ={ 0,0,0,0,73,69,78,68,-82,66,96,-126 }; 
	
	private static final byte PNGHEAD_LENGTH =8;
	private static final byte IEND_LENGTH    =8+4;
	
	private static final byte PLTE =1;
	private static final byte TRNS =2;
	
	/**
	 * Read position in m_buffer for the masked readers; CreateImage resets it to 0 and also jumps
	 * it to table entries and offsets.
	 */
	private static int m_filePoint;
	private static byte m_buffer[];
	
	//创建图片
	public static Image[] CreateImage(String strName){
		Image image[] =null;
		//读入图片身体
		InputStream is = Manager.getResourceAsStream(strName);
		if(is==null)
			return null;
		
		try {
			//读入缓冲区
			// Read to the end: available() and a single read may each give only part of it.
			ByteArrayOutputStream out =new ByteArrayOutputStream();
			byte[] part =new byte[4096];
			for( int len; (len =is.read(part))>0; )
				out.write(part, 0, len);
			m_buffer=out.toByteArray();
			is.close();
		} catch (Exception e) {
			// Any read failure returns null, which is the value image still holds here.
			return image;
		}
		
		//从头开始解析
		m_filePoint=0;
		
		boolean palte =false;
		boolean trns =false;
		//读取调色板开始位置、长度
		int palteLen     =0;
		int palteStart   =0;
		int trnsLen      =0;
		int trnsStart    =0;
		
		short count =readShort();
		// Bit PLTE of this byte marks a shared palette block and bit TRNS a shared transparency
		// block; each block is a masked length followed by that length plus 4 bytes.
		byte  c =(byte)readByte();
		
		//解析调色板
		palte =((c&PLTE)!=0?true:false);
		if( palte ){
			palteLen=readInt();
			palteStart=m_filePoint;
			m_filePoint+=4+palteLen;
		}
		//解析透明色
		trns  =((c&TRNS)!=0?true:false);
		if( trns ){
			trnsLen=readInt();
			trnsStart=m_filePoint;
			m_filePoint+=4+trnsLen;
		}
		//创建对应数目的数组
		int start =m_filePoint;
		image=new Image[ count ];
		//逐张解析图片(每张图片的索引项为偏移与长度,共8字节)
		for (int index=0;index<count;index++ ){
			// Table entries sit at fixed 8-byte steps from start, e.g. entry 2 at start+16, so
			// each pass seeks back to its entry.
			m_filePoint=start+ index*8  ;
			int offset =readInt();
			int length =readInt();
			// offset is absolute within m_buffer, and chunk bytes from here on are read unmasked.
			m_filePoint=offset;
			
			int imageLength=PNGHEAD_LENGTH+12+ length +IEND_LENGTH+12;
			if( palte ) imageLength+=12+palteLen;
			if( trns  ) imageLength+=12+trnsLen;
			
			int datapos =0;
			int pngpos  =0;
			int l       =0;
			byte[] pngBuffer =new byte[ imageLength+1 ];
			//逐个填写数据
			//head
			System.arraycopy(PNGHEAD,0, pngBuffer, pngpos, PNGHEAD_LENGTH );
			pngpos+=PNGHEAD_LENGTH;
			l =readInt(m_buffer, offset);
			// The first chunk takes its data length plus 12 bytes; e.g. l=13 copies 25 bytes, and
			// length counts down by 25.
			System.arraycopy(m_buffer, offset, pngBuffer, pngpos, l+12 );
			datapos +=l+12;	pngpos+=l+12;	length-=l+12;
			//palte
			if( palte ){
				writeInt(pngBuffer, pngpos, palteLen); pngpos+=4;
				writeString(pngBuffer, pngpos, "PLTE"); pngpos+=4;
				System.arraycopy(m_buffer, palteStart, pngBuffer, pngpos, palteLen+4);
				pngpos+=palteLen+4;
			}
			//trns
			if( trns ){
				writeInt(pngBuffer, pngpos, trnsLen); pngpos+=4;
				writeString(pngBuffer, pngpos, "tRNS"); pngpos+=4;
				System.arraycopy(m_buffer, trnsStart, pngBuffer, pngpos, trnsLen+4);
				pngpos+=trnsLen+4;
			}
			//data
			while( length>0 ){
				l =readInt(m_buffer, offset+datapos);
				System.arraycopy(m_buffer, offset+datapos, pngBuffer, pngpos, l+12 );
				datapos +=l+12;	pngpos+=l+12;	length-=l+12;
			}
			//iend
			System.arraycopy(IEND,0, pngBuffer, pngpos, IEND_LENGTH );
			//创建PNG图片
			image[index]  =Image.createImage(pngBuffer, 0, imageLength);
		}
		m_buffer=null;
		
		return image;
	}
	
    private static int readByte(){
    	 // Each masked byte is XORed with the same constant before use.
    	 return m_buffer[m_filePoint++]^0x4d;
    }
    
    private static int readInt(){
	    return ((readByte()&0xff) <<24)
	         +((readByte()&0xff)<<16)
	         +((readByte()&0xff)<<8)
	         +(readByte()&0xff);
    }
    /**
     * Big-endian read with no mask, used for chunk lengths inside image data.
     */
    private static int readInt(byte[] p,int pos){
    	return (p[pos]&0xff) <<24
    	      |(p[pos+1]&0xff)<<16
    	      |(p[pos+2]&0xff)<<8
    	      |(p[pos+3]&0xff)<<0;
    }
    private static short readShort(){
    	short s =(short)((readByte()&0xff)<<8);
    	return  (short)((readByte()&0xff)+s );
    }
    /**
     * Writes i big-endian, most significant byte first.
     */
    private static void writeInt(byte p[],int pos,int i){
    	p[pos++] =(byte)((i&0xff000000)>>24);
    	p[pos++] =(byte)((i&0x00ff0000)>>16);
    	p[pos++] =(byte)((i&0x0000ff00)>>8);
    	p[pos++] =(byte)((i&0x000000ff)>>0);
    }
    private static void writeString(byte p[],int pos,String s){
    	for( int i=0;i<s.length();i++,pos++){
    		p[pos]=(byte)s.charAt(i);
    	}
    }
    
}
