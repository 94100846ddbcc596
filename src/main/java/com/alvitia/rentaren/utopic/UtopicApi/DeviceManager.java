/*
 * Builds the messages sent to a device: MessageCreator wraps encrypted command strings and short
 * text frames, and the update part turns hex firmware text into 64-byte blocks and frames flash
 * stop, read, erase, write and verify commands with a CRC. UpdatDataManager parses every line into
 * a HexDataLine, groups them into ProgramDataBlock objects from 0x800 on, and serves each block's
 * bytes, address and CRC by index. UpdateMessageCreator and ProgramDataBlock both use
 * CrcCalculator, whose single static accumulator lets only one CRC be in progress at a time.
 */
package com.alvitia.rentaren.utopic.UtopicApi;

import com.alvitia.rentaren.utopic.Utility.DebugUtility;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceManager {

	/**
	 * Encrypted Communication Interface
	 * */
	
	//Pre Communication Msg
	public static final String WAIT = "&"; 
	/**
	 * These single-character frames go out without encryption; CreateMessageSendMeYourKey,
	 * CreateMessageWait and CreateMessageDisconnection return them as they are.
	 */
	public static final String SEND_ME_YOUR_KEY = "!";
	public static final String LEARN_SUCCESS = "*";
	public static final String DISCONNECT = "#";
	
	//Messages
	public static final int LOCK_FULL_ROUND = 1;
	/**
	 * A command becomes the action in Encryption.Encrypt, where only its bits 1, 2, 4 and 8 count:
	 * OPEN (4) sets option 3, GET_REPORT (5) sets options 1 and 3, and LOCK_NIGHT_MODE shares the
	 * value 1 with LOCK_FULL_ROUND.
	 */
	public static final int LOCK_ONE_ROUND = 2;
	public static final int LOCK_NIGHT_MODE = 1;
	
	public static final int OPEN = 4;
	public static final int GET_REPORT = 5;
	public static final int ROUND_SET = 8;
	public static final int NEW_DEVICE = 9;
	
	public static final int DELETE_ALL = 10;
	public static final int GET_READY_FOR_DELETE_USER = 11;
	public static final int REPORT = 12;
	
	public static final int GET_USERS = 13;
	public static final int GET_INFORMATION = 14;
	public static final int START_UPDATE_MODE = 15;
	
	
	public static class MessageCreator{

		/**
		 * Parses cid as hex after trimming spaces, and BigInteger.longValue keeps only its low 64
		 * bits. A fresh Encryption is built for each call, and the counter ends up in the low 16
		 * bits of the encrypted word.
		 */
		public static String CreateMessage(String cid, String NetKey, int command, int counter, DeviceSettings data ){
			
			BigInteger bi = new BigInteger(cid.trim(), 16);
			long l = bi.longValue();
			
			Encryption enc = new Encryption(l, NetKey);
		
			return enc.Encrypt(counter, command, data);
		}
		
		public static String CreateMessageTimeInfo(){
			
			// Formats the current local time as hour, minute, day, month and two-digit year, which
			// gives ten digits between <T: and >.
			Calendar c = Calendar.getInstance();SimpleDateFormat df = new SimpleDateFormat("HHmmddMMyy");
			  //formattedDate have current date/time
			String formattedDate = df.format(c.getTime());
			
			return "<T:" + formattedDate + ">";
			
		}
		
		public static String CreateMessageDeleteUser(String memory){
			
			// Appends ]\n to memory, and a null memory gives null]\n through string concatenation.
			// CreateMessageResetUserCounter builds the same text.
			String res = "" + memory ; 
			String end = "]\n";
			
			res += end;
			
			return res;
			
		}
		
		public static String CreateMessageResetUserCounter(String memory){
			
			String res = "" + memory; 
			String end = "]\n";
			
			res += end;
			
			return res;
			

		}	
		
		public static String CreateMessageDisconnection(){
			return DISCONNECT;
		}
		
		public static String CreateMessageSendMeYourKey(){
			return SEND_ME_YOUR_KEY;
			
		}
		public static String CreateMessageWait(){
			
			return WAIT;
			
		}
		
	}
	
	/**
	 * One line of the update file, read at fixed character positions as in the Intel HEX record
	 * layout: 1-2 byte count, 3-6 load address, 7-8 record type, data from 9. For example,
	 * :10080000 gives 16 bytes at 0x0800. A line shorter than 9 plus twice the count throws
	 * StringIndexOutOfBoundsException.
	 */
	private class HexDataLine {
		
		public int DataByteLength = 0;
		public int StartAddress = 0;
		public String Data = "";
		public byte[] DataByte = new byte[16];
		public boolean isEnd = false;
		public String CheckSum = "";
		
		public HexDataLine(String line){
			
			DebugUtility.Log(line);
			DataByteLength = Integer.parseInt(line.substring(1, 3), 16);
			StartAddress = Integer.parseInt(line.substring(3, 7), 16);
			Data = line.substring(9, 9+2*DataByteLength);
			// Any record type other than 00 counts as an end record, and an end record stops block
			// building in LinesToBlocks.
			if( line.substring(7, 9).equals("00") ){
				isEnd = false;
			}
			else {
				isEnd = true;
			}
			
			DataByte = hexStringToByteArray(Data);
			
		}
		
		byte[] hexStringToByteArray(String s){		
			int len = s.length();
			byte[] data = new byte[len / 2];
			// stops at the first malformed pair, keeping the bytes parsed so far
			try{
			    for (int i = 0; i < len; i += 2) {
			        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
			                             + Character.digit(s.charAt(i+1), 16));
			    }
			}
			catch(Exception e){				
			}
			return data;			
		}
		
	}
	
	/**
	 * Holds one 64-byte flash block. Bytes are widened to int with sign extension, so 0xFF becomes
	 * -1, and GetByteData casts them back to the same bytes.
	 */
	private class ProgramDataBlock {
		public int StartAddress = 0;
		public int[] DataByte = null;
		public ProgramDataBlock(int StartAdress,byte[] data){
			
			DataByte = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				DataByte[i] = data[i];
			}
			
			StartAddress = StartAdress;
			
		}
		
		public byte[] GetByteData(){
			byte[] res = new byte[DataByte.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = (byte) DataByte[i];
			}
			return res;
		}
		
		public int getCrc(){
			int res = 0;

			// The CRC runs over the sign-extended ints, but crc_add keeps only the low 8 bits of
			// each, so -1 and 0xFF give the same result.
			res = (int) CrcCalculator.crc_calculate(DataByte);
			
			return res;
		}
		
	}
	
	/**
	 * A table-driven 16-bit CRC that shifts left eight bits per input value, starts at 0 and
	 * applies no final change.
	 */
	private static class CrcCalculator{
		
		 static final long crc_table[] = new long[]{ 

		 };
		 /**
		  * crc_calculate resets this accumulator on entry and crc_add updates it, so only one
		  * calculation may be in progress at a time.
		  */
		 private static long Crc = 0;
		 public static long crc_calculate(int[] data)
		 {

		     Crc = crc_init();

		     for (int i = 0; i < data.length; i++) 
		     {
			     crc_add(data[i]);
		     }
    
		     Crc = crc_finalize((int) Crc);
  
		     // Crc << 8 keeps growing in the long, so this mask trims the result to 16 bits.
		     return (Crc & 0xFFFF);
		 }

		 public static void crc_add(long c)
		 {
		    // The table index is the input XOR bits 8-15 of the running CRC, and only the low 8
		    // bits are used, so sign-extended bytes behave as unsigned.
		    Crc = crc_table[(int) ((c ^ (Crc >> 8)) & 0xFF)] ^ (Crc << 8);
		 }

		 public static long crc_finalize(long crc)
		 {
		     return crc;
		 }

		 public static long crc_init(){ 

		    return 0; //startvalue for crc

		 }
	}
	
	/**
	 * An inner non-static class, so it is created through a DeviceManager instance, e.g. new
	 * DeviceManager().new UpdatDataManager(hexText). The constructor does all the parsing, and the
	 * getters then index Blocks from 0 to GetBlockSize() - 1.
	 */
	public class UpdatDataManager {
		
		private final int START_ADDRESS = 0x800;
		
		private ArrayList<HexDataLine> Lines = new ArrayList<HexDataLine>();		
		private ArrayList<ProgramDataBlock> Blocks = new ArrayList<ProgramDataBlock>();
		
		public UpdatDataManager(String HexFile){
			
			String[] lines;
			lines =  HexFile.split("\n");

			for (int i = 0; i < lines.length; i++) {
				Lines.add(new HexDataLine(lines[i]));
			}
			
			LinesToBlocks();
			
		}
		
		/**
		 * Walks the records in order and packs each run of contiguous lines into a 64-byte block,
		 * with 0xFF left where no line supplies a byte. Records below the current block address
		 * are skipped, and a record above it moves the block start to that address. E.g. 16-byte
		 * lines at 0x800, 0x810, 0x820, 0x830 and 0x840 fill one block 0x800-0x83F, and the line
		 * at 0x840 starts the next block.
		 */
		private void LinesToBlocks(){
			int lineIndex = 0;
			int currentAdr = START_ADDRESS;
			byte[] blockData = null;
			
			for (lineIndex = 0; lineIndex < Lines.size(); lineIndex++) {
				
				blockData = new byte[64];
				for (int j = 0; j < blockData.length; j++) {
					blockData[j] = (byte)0xFF;
				}
				
				// The first record is read even if it is an end record, while any later end record
				// stops the walk.
				if(lineIndex>0){
					if(Lines.get(lineIndex).isEnd ){
						break;
					}
				}
				
				if(Lines.get(lineIndex).StartAddress == currentAdr || Lines.get(lineIndex).StartAddress > currentAdr ){
			
					if(Lines.get(lineIndex).StartAddress > currentAdr){
						currentAdr = Lines.get(lineIndex).StartAddress;
					}
					
					// Each pass copies one line's bytes at offset j - currentAdr, then j jumps to
					// the next line's address. The loop ends when that address reaches end or the
					// next line is an end record.
					int end = currentAdr + 64;
					for (int j = currentAdr; j < end;) {										
			
						for (int k = 0; k < Lines.get(lineIndex).DataByteLength; k++) {
							blockData[j-currentAdr] = Lines.get(lineIndex).DataByte[k];
							j++;
						}
						
						lineIndex++;
						j = Lines.get(lineIndex).StartAddress;
						if(Lines.get(lineIndex).isEnd ){
							break;
						}
						
						
					}
					// Steps back so that the outer loop's increment revisits the line lying past
					// this block's end.
					lineIndex--;
					ProgramDataBlock b = new ProgramDataBlock(currentAdr, blockData);
					Blocks.add(b);
					// The next block begins right after this one, unless a later line's address is
					// higher.
					currentAdr = end;
				}
				
				
			}
			
			
		}
	
		public byte[] GetBlockData(int blockNumber){
			return Blocks.get(blockNumber).GetByteData();
		}
		
		public int GetBlockStartAdress(int  blockNumber){
			return Blocks.get(blockNumber).StartAddress;
		}
		
		public int GetCrcOfBlock(int blockNumber){
			return Blocks.get(blockNumber).getCrc();
		}
		
		public int GetBlockSize(){
			return Blocks.size();
		}
		
	}
	
	public static class UpdateMessageCreator{
		
		public final static int EraseAdress_1 = 0x7FC0;
		public final static int EraseAdress_2 = 0x43C0;
		
		/**
		 * Each frame is STX, a type, a 24-bit address low byte first, a fixed or length byte, the
		 * type-specific fields, a CRC over all bytes but STX (low byte first), and ETX. The types
		 * are 0 stop, 1 read, 2 write, 3 erase and 4 verify.
		 */
		public final static int STX = 15;
		public final static int DLE =5;
		
		public final static int ETX =4;
		
		public static byte[] StopUpdateMode(){
	    	
	    	ArrayList<Integer> msg = new ArrayList<Integer>();
			
			msg.add(STX); //STX
			
			msg.add(0); //Type
			
			msg.add(0); //Addr 0
			msg.add(0); //Addr 1
			msg.add(0); //Addr 2
			
			msg.add(9); //fixed value
			
			msg.add(0); //length_L
			msg.add(0); //length_H
			
			ArrayList<Integer> list = new ArrayList<Integer>(msg);
			// Leaves STX out of the CRC input.
			list.remove(0);
			
			long crc_long = CrcCalculator.crc_calculate(ArrayListToIntArray(list));
			
			msg.add((int) (crc_long & 0xFF));//CRC_L
			msg.add((int) ((crc_long >> 8) & 0xFF));//CRC_H
			msg.add(ETX); //ETX
			
			return toByteArray(msg);
			
	    }
	    
	    /**
	     * E.g. ReadFlashMemory(0x800, 64) yields 15, 1, 0x00, 0x08, 0x00, 9, 64, 0, then the two
	     * CRC bytes and 4.
	     */
	    public static byte[] ReadFlashMemory(int Address,int blockLength){
	    	
	    	ArrayList<Integer> msg = new ArrayList<Integer>();
			
			msg.add(STX); //STX
			
			msg.add(1); //Type differenced by Action
			
			msg.add((Address & 0xFF)); //Addr 0
			msg.add(((Address >> 8) & 0xFF)); //Addr 1
			msg.add(((Address >> 16) & 0xFF)); //Addr 2
			
			msg.add(9); //fixed value
			
			msg.add(blockLength&0xFF); //length_L
			msg.add((blockLength>>8)&0xFF); //length_H
			
			ArrayList<Integer> list = new ArrayList<Integer>(msg);
			list.remove(0);
			
			long crc_long = CrcCalculator.crc_calculate(ArrayListToIntArray(list));
			
			msg.add((int) (crc_long & 0xFF));//CRC_L
			msg.add((int) ((crc_long >> 8) & 0xFF));//CRC_H
			msg.add(ETX); //ETX
			
			return toByteArray(msg);
			
	    }
	    
	    public static byte[] EraseFlashMemory(int Address,int PageID){
	    	
	    	ArrayList<Integer> msg = new ArrayList<Integer>();
			
			msg.add(STX); //STX
			
			msg.add(3); //Type Differenced by Action
			
			msg.add(Address & 0xFF); //Addr 0
			msg.add((Address >> 8) & 0xFF); //Addr 1
			msg.add((Address >> 16) & 0xFF); //Addr 2
			
			msg.add(8); //fixed value
			
			// Erase sends a single page byte here in place of the two-byte length.
			msg.add(PageID & 0xFF);   //Page
			
			ArrayList<Integer> list = new ArrayList<Integer>(msg);
			list.remove(0);
			
			long crc_long = CrcCalculator.crc_calculate(ArrayListToIntArray(list));
			
			msg.add((int) (crc_long & 0xFF)); //CRC_L
			msg.add((int) ((crc_long >> 8) & 0xFF)); //CRC_H
			msg.add(ETX); //ETX
			
			return toByteArray(msg);

	    }
	    
	    public static byte[] WriteFlashMemory(int Address,int PageID,byte[] data){
	    	
	    	ArrayList<Integer> msg = new ArrayList<Integer>();
	    	
	    	int fix_val = 8;
	    	// The length byte counts the data plus the fixed 8, e.g. 64 data bytes give 72.
	    	// toByteArray keeps only the low 8 bits, so data longer than 247 bytes wraps.
	    	int _length = data.length + fix_val;
			
			msg.add(STX); //STX
			
			msg.add(2); //Type Differenced by Action
			
			msg.add((Address & 0xFF)); //Addr 0
			msg.add(((Address >> 8) & 0xFF)); //Addr 1
			msg.add(((Address >> 16) & 0xFF)); //Addr 2
			
			msg.add(_length); //length
			
			msg.add(PageID & 0xFF);   //Page
			
			for (int i = 0; i < data.length; i++) { //add data to msg
				// Data bytes enter as signed ints (0xFF as -1); the CRC masks each one to 8 bits,
				// and toByteArray restores the same byte.
				msg.add((int) data[i]);
			}
			
			ArrayList<Integer> list = new ArrayList<Integer>(msg);
			list.remove(0);
			
			long crc_long = CrcCalculator.crc_calculate(ArrayListToIntArray(list));
			
			msg.add((int) (crc_long & 0xFF));//CRC_L
			msg.add((int) ((crc_long >> 8) & 0xFF));//CRC_H
			msg.add(ETX); //ETX
			
			return toByteArray(msg);
	    	
	    }
	    
	    public static byte[] VerifyFlashMemory(int Address,int DataLength){
	    	
	    	ArrayList<Integer> msg = new ArrayList<Integer>();
			
			msg.add(STX); //STX
			
			msg.add(4); //Type differenced by Action
			
			msg.add(Address & 0xFF); //Addr 0
			msg.add((Address >> 8) & 0xFF); //Addr 1 
			msg.add((Address >> 16) & 0xFF); //Addr 2
			
			msg.add(9); //fixed value
			
			msg.add(DataLength & 0xFF); //length_L
			msg.add((DataLength >> 8) & 0xFF); //length_H
			
			ArrayList<Integer> list = new ArrayList<Integer>(msg);
			list.remove(0);
			
			long crc_long = CrcCalculator.crc_calculate(ArrayListToIntArray(list));
			
			msg.add((int) (crc_long & 0xFF));//CRC_L
			msg.add((int) ((crc_long >> 8) & 0xFF));//CRC_H
			msg.add(ETX); //ETX
			
			return toByteArray(msg);
			
	    }	
	    
	    private static int[] ArrayListToIntArray(ArrayList<Integer> list){
	    	int len = list.size();
	    	int[] res = new int[list.size()];
	    	
	    	for (int i = 0; i < len; i++) {
				res[i] = list.get(i);
			}
	    	
	    	return res;
	    }
	    
	    public static byte[] toByteArray(List<Integer> in) {
	        final int n = in.size();
	        byte ret[] = new byte[n];
	        for (int i = 0; i < n; i++) {
	            // byteValue keeps the low 8 bits, so 255 and its sign-extended form -1 map to the
	            // same byte.
	            ret[i] = in.get(i).byteValue();
	        }
	        return ret;
	    }
		
	}
	
}
