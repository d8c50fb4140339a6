/*
 * Immutable value holding a vendor name, a service type and a subtype, built through the Lombok
 * builder. Every getter carries CpatJsonIgnoreIfNull, so fields left unset are dropped from the
 * JSON output.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.reports.json.CpatJsonIgnoreIfNull;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import lombok.Builder;
import lombok.Getter;
import lombok.Value;

@Value
@Builder
public class CloudVendor {

	@CpatJsonIgnoreIfNull
	@CpatJsonPropertyDescription("Determine if the source database has installed Apex")
	@Getter(onMethod_ = @CpatJsonIgnoreIfNull)
	String cloudVendor;

	/**
	 * The field keeps its capitalised name ServiceType, and Lombok still generates getServiceType
	 * for it.
	 */
	@CpatJsonIgnoreIfNull
	@CpatJsonPropertyDescription("Determine if the source database has installed Apex")
	@Getter(onMethod_ = @CpatJsonIgnoreIfNull)
	String ServiceType;

	@CpatJsonIgnoreIfNull
	@CpatJsonPropertyDescription("Determine if the source database has installed Apex")
	@Getter(onMethod_ = @CpatJsonIgnoreIfNull)
	String serviceSubtype;

	/**
	 * Builds the text through the getters, giving for example "CloudVendor(cloudVendor=A,
	 * ServiceType=B, serviceSubtype=C)".
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CloudVendor(cloudVendor=").append(getCloudVendor()).append(", ServiceType=").append(getServiceType())
				.append(", serviceSubtype=").append(getServiceSubtype()).append(")");
		return sb.toString();
	}
}
