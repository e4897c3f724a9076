/*
 * Decides the padding to keep around a neighbouring reservation. A neighbour with no foreign type,
 * or one equal to this building's sector number, gets the configured same-sector padding; any
 * other gets the different-sector padding. Both configured values are multiplied by 60, so 15
 * gives 900.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.Configuration;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.PaddingFunction;

public class SectorPaddingFunction implements PaddingFunction {

	protected Configuration conf;
	protected int buildingSector;
	
	public SectorPaddingFunction(Configuration conf, int buildingSector) {
		this.conf = conf;
		this.buildingSector = buildingSector;
	}
	
	@Override
	public long getPadding(ReservedTime proximate) {
		if(proximate.getForeignType() == null){
			return 60 * this.conf.getSameSectorAppointmentPadding();
		}

		int foreignType = proximate.getForeignType();
		
		if(foreignType == buildingSector) {
			return 60 * this.conf.getSameSectorAppointmentPadding();
		}
		return 60 * this.conf.getDifferentSectorAppointmentPadding();
	}

}
