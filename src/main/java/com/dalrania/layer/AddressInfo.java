package com.dalrania.layer;

/**
 * Reverse geocoding 결과. All fields are raw XML text and stay null when absent.
 */
public class AddressInfo {
	public String fullAddress;
	public String addressType;
	public String cityDo;
	public String guGun;
	public String legalDong;
	public String legalDongCode;
	public String ri;
	public String roadName;
	public String buildingIndex;
	public String buildingName;
	public String mappingDistance;
	public String roadCode;
	public String bunji;
}
