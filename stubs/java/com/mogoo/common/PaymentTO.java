// Stand-in for the Mogoo SDK, which is not rebuilt: the fields MainActivity sets.
package com.mogoo.common;

public class PaymentTO {
	public String fixedmoney;
	public String gid;
	public String uid;
	public String usn;
	public String sid;
	public String nickname;
	public String paymoney;
	public String eif;
}
