/*
 * Latitude, longitude and address triple with value equality, serializable for passing between
 * components.
 */
package com.garsadex.pocket.common.pojo;

import java.io.Serializable;

public class MapPosition implements Serializable {

	private static final long serialVersionUID = 3485071598976827678L;

	/**
	* 纬度
	*/
	public double lat;

	/**
	* 经度
	*/
	public  double lon;

	public String mapaddr;

	public MapPosition(){
	}

	public MapPosition(double lat,double lon,String mapaddr){
		this.lat=lat;
		this.lon=lon;
		this.mapaddr=mapaddr;
	}

	@Override
	public boolean equals(Object o){
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MapPosition position = (MapPosition) o;

		if (Double.compare(position.lat, lat) != 0) return false;
		if (Double.compare(position.lon, lon) != 0) return false;
		if (mapaddr != null ? !mapaddr.equals(position.mapaddr) : position.mapaddr != null)
			return false;

		return true;
	}

	@Override
	public int hashCode(){
		// Folds each coordinate's 64 bits to 32 by XOR of the high and low halves, then combines
		// them and the address hash with 31; a null address adds 0.
		long result;
		result = Double.doubleToLongBits(lat);
		int result1 = (int) (result ^ (result >>> 32));
		result = Double.doubleToLongBits(lon);
		result1 = 31 * result1 + (int) (result ^ (result >>> 32));
		result1 = 31 * result1 + (mapaddr != null ? mapaddr.hashCode() : 0);
		return result1;
	}
}
