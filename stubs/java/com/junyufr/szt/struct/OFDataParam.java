// Stand-in for the junyufr face SDK's upload buffer (com.junyufr.szt.struct.OFDataParam).
package com.junyufr.szt.struct;

public class OFDataParam {

	public byte[] DataBuf;
}
