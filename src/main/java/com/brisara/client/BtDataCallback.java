/*
 * Receives parsed Bluetooth frames from the BT layer and turns them into state on a
 * BtReaderClient. Each frame's command byte picks a case, and that case stores a status, a copied
 * payload or the whole frame in a client field, or hands the frame to one of the client's parsers.
 * Two frame layouts arrive on separate callbacks: one has the command at byte 3 and the payload
 * from byte 6, the other has the command at byte 13. Nothing is returned, so results are read from
 * the client's fields.
 */
package com.brisara.client;

import com.brisara.bluetooth.BT;

class BtDataCallback
  implements BT.IBtCallback
{
  final BtReaderClient client;

  BtDataCallback(BtReaderClient client)
  {
    this.client = client;
  }

  @Override
  public void onRcvHead()
  {
    // Rearms waitCounter to 5 when a frame head arrives, but only while it is nonzero, so a
    // counter already at 0 stays there.
    if (client.waitCounter != 0) {
      client.waitCounter = 5;
    }
  }
  
  @Override
  public void onDataHandle_Unicom(byte[] data)
  {
    byte majorCommand = 0;
    
    BtReaderClient.logDebug(client, "BT RCV CMD = " + data[13]);
    
    majorCommand = data[13];
    switch (majorCommand) {
		case Value.UNICOM_PROTO_DEVICE_CHECK:
			// Byte 14 holds the check result. Only 0x00 clears connectStatus to 0; any other value
			// leaves connectStatus as it was.
			byte checkResult = data[14];
	        if(checkResult == 0x00)
	        {
	        	BtReaderClient.logDebug(client, "DEVICE check succ!");
	        	client.connectStatus = 0;
	        }
	        else{
	        	BtReaderClient.logDebug(client, "DEVICE check fail!");	  
	        }
			break;
		case Value.UNICOM_PROTO_READ_IDCARD:
			client.parseIdCardUnicom(data, true);
			break;
	}
  }
  
  @Override
  public void onDataHandle(byte[] data)
  {
    byte cmd = 0;
    
    BtReaderClient.logDebug(client, "BT RCV CMD = " + data[3]);
    
    cmd = data[3];
    switch (cmd)
    {
    case Value.UL_PROTO_IDCARD_UPLOAD: 
      client.parseIdCard(data, false);
      break;
    case Value.DL_PROTO_DEVICE_CHECK: 
      client.parseReaderVersion(data);
      break;
    case Value.DL_PROTO_GET_MAJOR_ID: 
      if (data.length < 10)
        break;
      // Reads big-endian 16-bit values from bytes 6-7 and 8-9. The final & 0xFFFF drops the sign
      // extension of the high byte: for example, 0x80,0x01 gives -32768 + 1, which masks to 0x8001
      // (32769).
      client.majorId = ((data[6] << 8) + (data[7] & 0xFF) & 0xFFFF);
      client.minorId = ((data[8] << 8) + (data[9] & 0xFF) & 0xFFFF);
      client.majorMinorQueryStatus = 0;
      break;
    case Value.DL_PROTO_MODIFY_MAJOR_ID: 
    case Value.DL_PROTO_MODIFY_MINOR_ID: 
      client.majorMinorStatus = data[6];
      break;
    case Value.DL_PROTO_READ_IDCARD_KAIKA: 
      client.Resultkaika = BtReaderProto.bytesToHexString(data);
      break;
    case Value.DL_PROTO_READ_IDCARD: 
      client.parseIdCard(data, false);
      break;
    case Value.DL_PROTO_MODIFY_DESKEY: 
      client.desKeyStatus = data[6];
      break;
    case Value.DL_PROTO_READ_IDCARD_ENCRYPT: 
      client.parseIdCard(data, true);
      break;
    case Value.DL_PROTO_GET_RANDOM: 
      // The payload length is big-endian in bytes 4-5. The frame is skipped if that length is more
      // than follows the 6-byte header; for example, a len of 8 needs at least 14 bytes.
      int len = (data[4] & 0xFF) << 8;
      len += (data[5] & 0xFF);
      if (len > data.length - 6)
        break;
      client.randomData = new byte[len];
      System.arraycopy(data, 6, client.randomData, 0, len);
      
      client.randomDataStatus = 0;
      break;
    case Value.DL_PROTO_READ_IDCARD_ISKAER: 
      // Needs 8 payload bytes after the 6-byte header, which are read as ASCII text.
      if (data.length < 14)
        break;
      byte[] strByte = new byte[8];
      System.arraycopy(data, 6, strByte, 0, 8);
      client.changeTimeResult = BtReaderProto.bytesToASCString(strByte);
      
      break;
    case Value.DL_PROTO_READ_IDCARD_READ_IMSI: 
      client.imsiResponse = data;
      break;
    case Value.DL_PROTO_READ_IDCARD_WRITE_IMSI: 
      client.imsiWriteResponse = data;
      break;
    case Value.DL_PROTO_READ_IDCARD_WRITE_SMSC:
    	client.smscWriteResponse = data;
        break;
      case Value.DL_PROTO_READ_IDCARD_READ_SMSC:
        client.resultReadSMSC = data;
        break;
      case Value.DL_PROTO_READ_IDCARD_RESET:
        client.resultResetCard = data;
        break;
      case Value.DL_PROTO_MODIFY_READ_IDCARD_TIME:
      default: 
        break;
    }
  }
  
  @Override
  public void onState(boolean isEnd) {}
}
