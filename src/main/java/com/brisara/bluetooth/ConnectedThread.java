/*
 * Owns an established Bluetooth socket: run() reads it in chunks of up to 120 bytes and feeds each
 * chunk to one of two frame parsers, chosen per chunk by BtReaderClient.isUnicomRead, while
 * write() and writeWithoutNotify() send bytes from other threads. Both parsers are byte-at-a-time
 * state machines whose position lives in owner.parseState, which is also the write index into
 * buffer, so a frame may span many reads and parsing resumes where the previous chunk stopped. A
 * complete frame goes to owner.callBack, and a read failure on the current link sends the owner
 * back to listening.
 */
package com.brisara.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.brisara.client.BtReaderClient;
import com.brisara.client.BtUnicomProto;
import com.brisara.client.Value;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class ConnectedThread extends Thread
{

	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	final BT owner;
	/**
	 * Assembly area for the frame in progress: frame byte n is stored at index n, and the
	 * callbacks receive this array itself.
	 */
	private byte[] buffer;
	private int length;
	/**
	 * In parseFrame, the XOR of frame bytes 2 to 5 and every payload byte.
	 */
	private int checksum;
	private final int headerMin;
	private final int headerMax;
	/**
	 * Frame byte 2 from the previous frame that began 0xA5 0x55; starts as 0x55.
	 */
	private byte lastByte;
	private int escapeFlag;
	/**
	 * Running total of bytes handed to either parser.
	 */
	int receivedCount;

    public boolean isConnected()
    {
        return false;
    }
	
	public ConnectedThread(BT btCom, BluetoothSocket socket)
	{
		super();
		
		buffer = new byte[1500];
		length = 0;
		checksum = 0;
		headerMin = 0;
		headerMax = 1;
		lastByte = (byte) 0x55;
		escapeFlag = 1;
		receivedCount = 0;
		this.owner = btCom;
		this.socket = socket;
		// parseState lives on the owner, so it is reset here so that a new link does not resume a
		// half-parsed frame.
		this.owner.parseState = 0;

		InputStream tmpInput = null;
		OutputStream tmpOutput = null;
		
		try
		{
			tmpInput = socket.getInputStream();
			tmpOutput = socket.getOutputStream();
			
		} catch (IOException e)
		{}
		
		// If getting the streams fails, both stay null.
		inputStream = tmpInput;
		outputStream = tmpOutput;
	}
	
	public void close()
	{
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		} catch (IOException e)
		{}
	}
	
	public void write(byte[] buffer)
	{
		try
		{
			// Reloads the owner's idle counter on every send; writeWithoutNotify() leaves it
			// untouched.
			this.owner.idleTimeout = 30;
			outputStream.write(buffer);
			
		} catch (IOException e)
		{
			this.owner.resetToListen();
		}
	}

	/**
	 * Frame: byte 0 is 0xA5, byte 1 is 0xA5 or 0x55, byte 3 is the command, bytes 4-5 are a
	 * big-endian payload length, then the payload and one XOR checksum byte. Returns the flag of
	 * the last byte only: true means a frame is still being assembled.
	 */
	public boolean parseFrame(byte[] data, int dataLength)
	{
		this.owner.idleTimeout = 30;
		boolean parseFlag = true;
		this.receivedCount += dataLength;
		
		int i = 0;
		
		for (i = 0; i < dataLength; ++i)
		{
			switch (this.owner.parseState)
			{
				case 0:
					if ((data[i] & 0xFF) == 0xA5)
					{
						parseFlag = true;
						break;
					}

					this.owner.parseState = 0;
					parseFlag = false;
					break;

				case 1:
					if(((data[i] & 0xFF) != 0xA5) && ((data[i] & 0xFF) != 0x55))
					{
						this.owner.parseState = 0;
						parseFlag = false;
						break;
					}

					if ((data[i] & 0xFF) == 0xA5)
					{
						escapeFlag = 0;
					} else
					{
						escapeFlag = 1;
					}

					parseFlag = true;
					break;

				case 2:
					if (escapeFlag == 1)
					{
						// When byte 1 was 0x55, a byte 2 equal to the previous such frame's byte 2
						// rejects the frame.
						if (lastByte == data[i])
						{
							this.owner.parseState = 0;
							parseFlag = false;
						} else
						{
							lastByte = data[i];
							parseFlag = true;
						}
					} else
					{
						parseFlag = true;
					}

					checksum = data[i] & 0xFF;
					break;

				case 3:
					checksum ^= data[i] & 0xFF;
					parseFlag = true;

					// These two commands call onRcvHead() as soon as the command byte arrives,
					// before the payload.
					if (((data[i] & 0xFF) == Value.UL_PROTO_IDCARD_UPLOAD) || ((data[i] & 0xFF) == Value.DL_PROTO_READ_IDCARD_ENCRYPT))
					{
						if(this.owner.callBack != null)
						{
							this.owner.callBack.onRcvHead();
						}
					}

					break;

				case 4:
					length = data[i] & 0xFF;
					checksum ^= data[i] & 0xFF;
					parseFlag = true;
					break;
					
				case 5:
					// Example: bytes 0x01 0x02 give length 258, so indices 6 to 263 are payload
					// and index 264 is the checksum.
					length = (length << 8) + (data[i] & 0xFF);
					checksum ^= data[i] & 0xFF;
					parseFlag = true;
					break;
					
				default:
					if(length > 0)
					{
						--length;
						checksum ^= data[i] & 0xFF;
						parseFlag = true;
						break;
					}

					// The checksum byte is compared but not stored, since parseFlag turns false
					// and parseState returns to 0 below.
					if(checksum == (data[i] & 0xFF))
					{
						if (this.owner.callBack != null)
						{
							this.owner.callBack.onDataHandle(buffer);
						}
					} else
					{
						Log.d("ReaderClient", "HandleBTData checksum error!!!");
					}

					parseFlag = false;
					break;	
			}

			// A frame that would pass index 1499 is dropped and parsing restarts at state 0.
			if (parseFlag && this.owner.parseState < buffer.length)
			{
				buffer[this.owner.parseState++] = data[i];
			} else
			{
				parseFlag = false;
				this.owner.parseState = 0;
			}
		}
		
		return parseFlag;
	}

	public void writeWithoutNotify(byte[] buffer)
	{
		try
		{
			outputStream.write(buffer);	
		} catch (IOException e)
		{
			this.owner.resetToListen();
		}
	}
	
	/**
	 * Frame: eight 0x55 bytes, then 0x04, then a little-endian length at indices 9-10 that counts
	 * bytes from index 11 on. With length L of 2 or more, the byte at index 11+L ends the frame
	 * and is not stored; is_checksum_ok() checks the buffer before onDataHandle_Unicom() gets it.
	 * Example: L=3 consumes indices 11 to 13 and ends at 14.
	 */
	public boolean parseUnicomFrame(byte[] data, int dataLength)
	{
		this.owner.idleTimeout = 30;
		boolean parseFlag = true;
		this.receivedCount += dataLength;
		
		int i = 0;
		
		for (i = 0; i < dataLength; ++i)
		{
			switch (this.owner.parseState)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if ((data[i] & 0xFF) == 0x55)
					{
						parseFlag = true;
						break;
					}

					this.owner.parseState = 0;
					parseFlag = false;
					break;

				case 8:
					checksum = 0;
					if ((data[i] & 0xFF) != 0x04)
					{
						this.owner.parseState = 0;
						parseFlag = false;
						break;
					}

					parseFlag = true;
					break;

				case 9:
					length = data[i] & 0xFF;
					parseFlag = true;
					break;

				case 10:
					length += data[i] << 8;
					parseFlag = true;
					break;
				case 13:
					// Index 13 counts toward length like other body bytes, and its value is also
					// kept in escapeFlag.
					escapeFlag = data[i]  & 0xFF;
					--length;
					parseFlag = true;
					break;
				default:
					if (length > 0)
					{
						--length;
						parseFlag = true;
						break;
					}

					if (BtUnicomProto.is_checksum_ok(buffer))
					{
						if (owner.callBack != null)
						{
							owner.callBack.onDataHandle_Unicom(buffer);
						}
					} else
					{
						Log.d("ReaderClient", "HandleBTData checksum error!!!");
					}

					parseFlag = false;
					break;

			}

			if (parseFlag && this.owner.parseState < buffer.length)
			{
				buffer[this.owner.parseState++] = data[i];
			} else
			{
				parseFlag = false;
				this.owner.parseState = 0;
			}
		}
		return parseFlag;
	}

	@Override
	public void run()
	{
		int dataLen = 0;
		byte[] temp = new byte[120];
	
         while(true)
         {
            	try
            	{
					Arrays.fill(temp, (byte)0);
					if (inputStream != null)
					{
						// Blocks until data arrives; an IOException, such as one caused by
						// close(), ends the loop.
						dataLen = inputStream.read(temp);
					
						try
						{
	                        if (BtReaderClient.isUnicomRead)
	                        {
	                            parseUnicomFrame(temp, dataLen);
	                        }else
	                        {
	                            parseFrame(temp, dataLen);
	                        }
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
            	}catch (IOException e)
            	{
            		// only the link in use reports its loss: a link closed or replaced before its read
            		// ended must not take down the one connected since
            		synchronized (owner)
            		{
            			if (owner.connectedThread == this) owner.resetToListen();
            		}
            		break;
            	}
        }
	}
}
