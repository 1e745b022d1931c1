/*
 * Parses the user data response into invite links, a QR code byte array and two campaign arrays,
 * each entry built as a Campaign from its own JSON text. The constructor reads the invite_link and
 * campaigns objects, converts the qrcode hex string with hexToByteArray and builds the each and
 * stage lists through createCampaignList; any JSONException raised on the way ends construction.
 */
package com.daldavel.module.useracquisition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAData {
	String mOriginalJson;
	String mInviteCommonLink;
	String mInviteHivemsgLink;
	String mInviteFacebookLink;
	byte[] mQrcode;
	Campaign[] mEachCampaignList;
	Campaign[] mStageCampaignList;

    public UAData(String json) throws JSONException {
		mOriginalJson = json;
		JSONObject object = new JSONObject(mOriginalJson);
		JSONObject link = object.optJSONObject("invite_link");
		mInviteCommonLink = link.optString("common");
		mInviteHivemsgLink = link.optString("hivemsg");
		mInviteFacebookLink = link.optString("facebook");
		mQrcode = hexToByteArray(link.optString("qrcode"));
		JSONObject campaigns = object.optJSONObject("campaigns");
		mEachCampaignList = createCampaignList(campaigns.optJSONArray("each"));
		mStageCampaignList = createCampaignList(campaigns.optJSONArray("stage"));
	}

    Campaign[] createCampaignList(JSONArray array) throws JSONException {
    	// A missing or non-array list becomes a JSONException, so the whole response fails to
    	// parse instead of yielding a null array.
    	if(array == null) {
    		throw new JSONException("Invalid campaign list");
    	}
		int count = array.length();
		Campaign[] list = new Campaign[count];
		for(int i=0; i<count; i++) {
			list[i] = new Campaign(array.getJSONObject(i).toString());
		}
		return list;
	}

	byte[] hexToByteArray(String data) {
		if(data == null || data.length() == 0) {
			return null;
		}
		// An odd length gets a leading zero so the digits pair up: "abc" becomes "0abc" and yields
		// two bytes, 0x0a and 0xbc.
		if(data.length()%2 != 0) {
			data = "0" + data;
		}
		try {
			byte[] byteArray = new byte[data.length()/2];
			// Each pass consumes two characters: the first digit fills the high four bits and the
			// second is added as the low four bits, with i advancing once inside the body and once
			// in the loop header.
			for(int i=0, k=0; i < data.length(); i++, k++) {
				byteArray[k] = (byte)(Character.digit(data.charAt(i), 16) << 4);
				i++;
				byteArray[k] += (byte)(Character.digit(data.charAt(i), 16));
			}
			return byteArray;
		} catch (Exception e) {
			return null;
		}
	}
		
	public String getInviteCommonLink() {
		return mInviteCommonLink;
	}
	public String getInviteHivemsgLink() {
		return mInviteHivemsgLink;
	}
	public String getInviteFacebookLink() {
		return mInviteFacebookLink;
	}
	public byte[] getQrcode() {
		return mQrcode;
	}
	public Campaign[] getEachCampaignList() {
		return mEachCampaignList;
	}
	public Campaign[] getStageCampaignList() {
		return mStageCampaignList;
	}
	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String toString() {
		return "UAData Info : " + mOriginalJson; 
	}
}
