/*
 * Produces the encrypted command text for a device. Encrypt writes setting flags into bits 24-27
 * of CID, NormalKeygen derives a session key by running decrypt on two seed words, and
 * AfterNormalKeygen packs the action, counter and latch time into a word that encrypt scrambles
 * over 528 rounds. These steps pass data through shared fields such as CSR, KEYH, KEYL, CWORDH and
 * CWORDL, so they must run in that order.
 */
package com.alvitia.rentaren.utopic.UtopicApi;

import java.util.StringTokenizer;

public class Encryption {

	
	private long NFL = 979137582;
	private long KEY_HIGH = 0;  
	private long KEY_LOW = 0;
	private long SEED  = 0x0000000;

	private long CID = 0;
	private long CSR = 0;
	
	private long KEYL = 0;
	private long KEYH = 0;
	private long CWORDH = 0;
	private long CWORDL = 0;
	private long COUNTER = 0;
	
	private long CWORDLL = 0;
	
	/**
	 * NetKey needs at least 16 hex characters: the first 8 become KEY_HIGH and the next 8 KEY_LOW,
	 * and non-hex text throws NumberFormatException.
	 */
	public Encryption(long cid, String NetKey){
		
		CID = cid;				
		
		//Network key is given as 16 hex characters (8 hex high part + 8 hex low part)
	
		KEY_HIGH = Long.parseLong(NetKey.substring(0, 8), 16);
		KEY_LOW = Long.parseLong(NetKey.substring(8, 16), 16);
		
	}
	
	public String Encrypt(long counter,long action,DeviceSettings sets){
		
		COUNTER = counter;
		
		UserSettings set = sets.getUserSettings();
		
		if (set.isBuzzerOn) {
			CID |= 0x01000000;
		} else {
			// The clearing masks are 32-bit longs, so they also zero any bits of CID above bit 31.
			CID &= 0xFEFFFFFFL;
		}

		if (set.isMotorwayCCW) {
			CID |= 0x02000000;
		} else {
			CID &= 0xFDFFFFFFL;
		}

		if (!set.isNightModeOn) {
			CID |= 0x04000000;
		} else {
			CID &= 0xFBFFFFFFL;
		}

		if (!set.isSemiAutomaticModeOn) {
			CID |= 0x08000000;
		} else {
			CID &= 0xF7FFFFFFL;
		}
		
		// The seed is the low 28 bits of CID, flag bits included, so changing a setting changes
		// the derived key.
		SEED = CID & 0x0FFFFFFF;
		
		NormalKeygen();
		
		// Clamped to 1-9 so that it fits the single trailing digit; this changes the caller's
		// settings object.
		if (set.autoDisconnectionTime > 9) {
			set.autoDisconnectionTime = 9;
		}
		if (set.autoDisconnectionTime < 1) {
			set.autoDisconnectionTime = 1;
		}
		
		String Encrypted = AfterNormalKeygen(action, set.autoDisconnectionTime, set.latchHoldTime);
		
		StringTokenizer tok = new	StringTokenizer(Encrypted, ".");	
		String h1 = tok.nextToken();
		String h2 = tok.nextToken();
		String h3 = tok.nextToken();

		/*****Switch Characters on Reverse Side Begin*******/
		String h1a = h1.substring(0, 2);
		String h1b = h1.substring(2, 4);
		String h1c = h1.substring(4, 6);
		// Reverses the byte order of the first word and puts it before the second, then the loop
		// swaps the two hex digits of every byte. E.g. 12345678 and 9ABCDEF0 with time 5 give
		// <87654321A9CBED0F5>.
		h2 = h1.substring(6, 8) + h1c + h1b + h1a + h2;
		/*****************Switch Characters End************************/
		
		char[] hcb = (h2).toCharArray();
		
		for (int i = 0; i < hcb.length-1;) {
			char cSaveHelp;
			cSaveHelp = hcb[i];
			hcb[i] = hcb[i+1];
			hcb[i+1] = cSaveHelp;
			
			i = i + 2;
		}
		
		Encrypted = new String(hcb);
		Encrypted += h3;
		Encrypted = "<" + Encrypted + ">";
		
		return Encrypted;
	}
	
	long encrypt(long in)
	{
	    long lfsr = in;
	    long jj, ll, kk, mm;

	    // Each round takes key bit jj mod 64 (KEYL for 0-31, KEYH for 32-63) and uses state bits
	    // 1, 9, 20, 26 and 31 as a 5-bit index into NFL. It then shifts right and puts the XOR of
	    // that NFL bit, the key bit and state bits 0 and 16 into bit 31.
	    for (jj = 0; jj < (16 + 512); jj++) { 

	      ll = jj; 
	      
	      if ((ll & 0x3F) < 32){
	    	  kk = bitRead(KEYL, ll & 0x3F);
	      }
		      
	      else{
	    	  kk = bitRead(KEYH, (ll - 32) & 0x3F);
	      }  

	    mm =             (bitRead(lfsr, 1))
	    + (bitRead(lfsr, 9) << 1)
	    + (bitRead(lfsr, 20) << 2)
	    + (bitRead(lfsr, 26) << 3)
	    + (bitRead(lfsr, 31) << 4);

	    lfsr = (lfsr >> 1)
	      ^ ((kk ^ (lfsr & 1) ^ bitRead(lfsr, 16) ^ bitRead(NFL, mm)) << 31);

	    }
	    return lfsr;
	    }

	long decrypt(long in)
	{
	    long    lfsr = in;
	    long   jj, ll, kk, mm;

	    // Runs the rounds the other way: key bits count down from 15 mod 64, the taps sit one
	    // lower, and the new bit enters at bit 0 while shifting left. Bits pushed above 31 are
	    // never read as key bits.
	    for (jj = 0; jj < 528; jj++) { 
	      ll = (15 - jj)&63;

	      if ((ll&63) < 32)
	    	  kk = bitRead(KEYL, ll&63);
	      else
	    	  kk = bitRead(KEYH, ll - 32 & 63);

	    mm =                  (bitRead(lfsr, 0)
	        + (bitRead(lfsr, 8) << 1)
	        + (bitRead(lfsr, 19) << 2)
	        + (bitRead(lfsr, 25) << 3)
	        + (bitRead(lfsr, 30) << 4));

	    lfsr = (lfsr << 1) ^ (bitRead(lfsr, 31) ^ bitRead(lfsr, 15) ^ bitRead(NFL, mm) ^ kk);
	    }

	    return lfsr;
	    }
	
	void NormalKeygen()
	{
	    //Derives the session key from the network key and the seed
	CSR = SEED;
	// Decrypts the seed tagged with 0x20000000 to get the low session key half and the seed tagged
	// with 0x60000000 to get the high half. KEYH and KEYL are reloaded before each decrypt because
	// decrypt reads them.
	CSR |= 0x20000000;
	KEYH = KEY_HIGH;
	KEYL = KEY_LOW;
	CWORDH = decrypt(CSR);
	CSR = SEED;
	CSR |= 0x60000000;
	KEYH = KEY_HIGH;
	KEYL = KEY_LOW;
	KEYH = decrypt(CSR);
	KEYL = CWORDH;
	    }
	
	String AfterNormalKeygen(long FahrbefehlString, int Entpruefzeit, int Auffangzeit)
	{

	// Moves CID byte 0 to bits 24-31, byte 1 to bits 16-23, byte 2 to bits 8-15, and the flag
	// nibble of byte 3 to bits 0-3.
	CWORDL =  ((CID << 24) & 0xFF000000L) | ((CID << 8) & 0xFF0000L) |
			  ((CID >> 8) & 0xFF00L) | ((CID >> 24) & 0x0FL);

	CSR = (CID << 16) & 0x00FF0000L;
	CSR |= (CID << 16) & 0x03000000L;   
	    // Action bits 1, 2, 4 and 8 set bits 5, 7, 4 and 6 of CWORDL and bits 29, 31, 28 and 30 of
	    // CSR.
	    if ((FahrbefehlString & 1) == 1)  //Option 1
	    {
	        CWORDL |= 0x20;                        
	        CSR |= 0x20000000;
	    }
	    if ((FahrbefehlString & 2) == 2)  //Option 2
	    {
	        CWORDL |= 0x80;
	        CSR |= 0x80000000L;
	    }
	    if ((FahrbefehlString & 4) == 4)  //Option 3
	    {
	        CWORDL |= 0x10;
	        CSR |= 0x10000000;
	    }
	    if ((FahrbefehlString & 8) == 8)  //Option 4
	    {
	        CWORDL |= 0x40;
	        CSR |= 0x40000000L;
	    }
	    //Bits 26,27

	    if (Auffangzeit == 3)
	        CSR |= 0x04000000 | 0x08000000L;
	    else if (Auffangzeit == 2)
	        CSR |= 0x08000000L; 
	    else if (Auffangzeit == 1)
	        CSR |= 0x04000000;
	// Latch time 1, 2 or 3 has set bit 26, bit 27 or both. Only the low 16 bits of the counter are
	// added, so 0x12345 contributes 0x2345.
	CSR = CSR |  (COUNTER & 65280);
	CSR = CSR | (COUNTER & 255);

	CWORDH = this.encrypt(CSR);

	
	// The int cast keeps the low 32 bits, and %08X prints exactly eight digits even for negative
	// values, which the substring calls in Encrypt rely on.
	String res = String.format("%08X", (int)CWORDH) + ".";
	res += String.format("%08X", (int)CWORDL) + ".";
	res += String.valueOf(Entpruefzeit);

	return res;
	    }
	
	private static long bitRead(long value,long bit){
		return ((value>>bit) & 1L);
	}
	
}
