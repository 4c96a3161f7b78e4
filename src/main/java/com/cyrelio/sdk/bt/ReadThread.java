/*
 * Runs a background loop that reads bytes from a Bluetooth socket, splits them into frames and
 * hands each complete frame to its BtReadClient owner. Every frame starts with a 7-byte header
 * whose first bytes select one of three kinds. The first kind starts with a two-byte marker and
 * carries a signal reading; the other two have first five bytes equal to owner.B or owner.A and
 * carry a two-byte big-endian body length. Bytes collect in a DataTransfer buffer, and frameLength
 * stays -1 while a header is awaited, so a frame split across reads is completed on a later read.
 * send clears that buffer before writing, and a stream failure on a live link is reported as a
 * disconnect.
 */
package com.cyrelio.sdk.bt;

import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

class ReadThread extends Thread {
	
	final BtReadClient owner;
	
	private BluetoothSocket socket;
	private DataInputStream input;
	private DataOutputStream output;
	/**
	 * Scratch space for one read call; a single read adds at most 2048 bytes to the frame buffer.
	 */
	private byte[] readBuffer = new byte[2048];
	
	
	  
	
	private  DataTransfer dataTransfer;
	private byte[] frameHeader;
	private int frameLength;
	
	  
	/**
	 * If opening the streams fails, the error is only logged and both streams remain null.
	 */
	public ReadThread(BtReadClient owner, BluetoothSocket socket) {
		this.socket = socket;
		this.owner = owner;
		//新建输入输出流
		try {
			this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			this.output = new DataOutputStream(socket.getOutputStream()); 
			reset();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e("");
		}
	}
	
	
	
	/**
	 * Discards any buffered bytes and returns to waiting for a header. It is called before each
	 * send and after marker and A frames.
	 */
	public void reset(){
		this.frameLength = -1;
		this.dataTransfer = new DataTransfer(2048);
	}

	
	/**
	 * Resetting first stops leftover bytes from an earlier exchange from being parsed as the start
	 * of the reply. A failed write closes the socket.
	 */
	public void send(byte[] data) {
		try {
			reset();
			
			output.write(data);
			LogUtils.i(owner.dateFormat.format(new Date()) + "  蓝牙发送数据:" + ByteUtils.formatData(data));
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
		}
	}
	

	public void logError(){
		LogUtils.e("");
	}
	

	/**
	 * Once socket is null, the catch block in run skips the disconnect report and the loop ends.
	 */
	public void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
			socket = null;
		} catch (IOException e) {
			LogUtils.e("");
		} 
	}
	
 
	@Override
	public void run() {
		
		while (socket != null) {
			try {
				int read = input.read(readBuffer, 0, readBuffer.length);

				if (read > 0) {
					dataTransfer.AddData(readBuffer, read);
					
					while (dataTransfer.GetDataLen() > 0) {
						if (frameLength == -1) {
							// All 7 header bytes are needed; with fewer, parsing waits for the
							// next read.
							if (dataTransfer.GetDataLen() >= 7) {
								frameHeader = new byte[7];
								dataTransfer.ReadMultiData(frameHeader, frameHeader.length);
									
								// Marker frames take their length from header bytes 4 and 5. For
								// example, 0x01 and 0x2C give 1*256+44 = 300.
								if (Arrays.equals(new byte[]{-91, -91}, Arrays.copyOf(frameHeader, 2))) {
									//btnfc帧
									frameLength = (frameHeader[4] & 0xFF) * 256 + (frameHeader[5] & 0xFF);
								}else if (Arrays.equals(owner.B, Arrays.copyOf(frameHeader, 5))) {
									// For B frames, bytes 5 and 6 give the length. Outside 3 to
									// 84, frameLength stays -1, so the header is dropped and the
									// following bytes are read as a new header.
									int recvLen = (frameHeader[5] & 0xFF)*256 +(frameHeader[6] & 0xFF);
									 if( recvLen >=3 && recvLen <=84){
										 frameLength = recvLen; //数据包
										 owner.waitingResponse = true;
									 }
								}else if (Arrays.equals(owner.A, Arrays.copyOf(frameHeader, 5))) {//数据包
									frameLength = (frameHeader[5] & 0xFF)*256 +(frameHeader[6] & 0xFF);
								} else {
									//处理错误
									owner.handleDataWithCB(null, null);
									// The bad header is already consumed; breaking leaves the rest
									// of the buffer for the next read.
									LogUtils.e("不支持的数据头"+frameLength+" "+ByteUtils.formatData(frameHeader));
									break;
								}

							} else {
								break;
							}
						} else {
							if (dataTransfer.GetDataLen() >= frameLength) {
								// A frame of length zero has no body and simply returns to the
								// header state.
								if (frameLength > 0) {
									byte[] bf = new byte[frameLength];
									dataTransfer.ReadMultiData(bf, bf.length);
									
									
									if (Arrays.equals(new byte[]{-91, -91}, Arrays.copyOf(frameHeader, 2))) {
										//btnfc帧
										if (bf.length >= 2) {
											// The second-to-last body byte is the signal value,
											// stored as a signed byte. Bodies shorter than 2 bytes
											// leave the preset value in place.
											owner.signal = bf[bf.length - 2];
										}
										long tm =System.currentTimeMillis();
										owner.timings.append((tm - owner.lastTime)+"");
										owner.cancelLatch();
										
										
										// Marker and A frames end an exchange, so any trailing
										// bytes are dropped. B frames below keep them, so several
										// B frames can arrive in one read.
										reset();
									}else if (Arrays.equals(owner.B,Arrays.copyOf(frameHeader, 5))) {
										//数据包
										owner.waitingResponse = false;
										owner.handleData(frameHeader,bf);
										frameLength = -1;
									} else if (Arrays.equals(owner.A,Arrays.copyOf(frameHeader, 5))) {
										//数据包
										LogUtils.e(""+ByteUtils.formatData(bf));
										
										owner.paraseRecvData(bf,frameLength);
										
										owner.cancelLatch();
										
										reset();
									}
								} else {
									frameLength = -1;
								}
							} else {
								break;
							}
						}
					}
				} 
			} catch (IOException e) {
				LogUtils.e("IOException "+e.getMessage());
				// These checks separate a deliberate close from a lost link. Only a lost link
				// notifies the listener, records 187 and disconnects.
				if(socket !=null && owner.connThread !=null && BtReadClient.connState == 2){
					LogUtils.e(e.getMessage());
					if(owner.btListener!=null) owner.btListener.connectResult(false);
					
					owner.retIDCard = new IDCardItem(187);
 
					owner.disconnectBt();
				}
				break;
			}
		}
	} 
}
