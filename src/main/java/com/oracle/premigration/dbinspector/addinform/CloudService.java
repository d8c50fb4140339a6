/*
 * Abstract base for one cloud-service probe. A subclass's prepare() fills in the vendor, service
 * type, query type and probe code, and determineResult then runs that code against the database.
 * The Cpat JSON annotations control serialization: queryType and code are always excluded,
 * information is omitted when null, and an empty serviceType is preferred as null.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.json.CpatJsonIgnoreIfNull;
import com.oracle.premigration.reports.json.CpatJsonPreferNullOverEmpty;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import lombok.Getter;
import lombok.Setter;

public abstract class CloudService {

	@CpatJsonPropertyDescription("Name of the cloud provider where the source database is located.")
	@Getter
	@Setter
	private String cloudVendor;

	@CpatJsonPreferNullOverEmpty
	@CpatJsonPropertyDescription("The name of the service or what the vendor refers to as the source database.")
	@Setter
	@Getter(onMethod_ = @CpatJsonPreferNullOverEmpty)
	private String serviceType;

	@CpatJsonIgnore
	@Setter
	@Getter(onMethod_ = @CpatJsonIgnore)
	private QueryType queryType;

	@CpatJsonIgnore
	@Setter
	@Getter(onMethod_ = @CpatJsonIgnore)
	private String code;

	@CpatJsonIgnoreIfNull
	@CpatJsonPropertyDescription("Additional information from the source database")
	@Setter
	@Getter(onMethod_ = @CpatJsonIgnoreIfNull)
	private Object information;

	/**
	 * Must be called before determineResult, because it supplies the queryType and code that
	 * determineResult uses.
	 */
	public abstract void prepare();

	/**
	 * Only a result equal to "Y" (any case) means detected. For example "y" gives true, while "N",
	 * an empty string or null give false. A CommonException from the query propagates to the
	 * caller.
	 */
	public boolean determineResult(final ExecutionContext exeCtx) throws CommonException {
		final String result = getQueryType().getResult(getCode(), exeCtx);

		return result != null && !result.isEmpty() && "Y".equalsIgnoreCase(result);
	}

	@Override
	public String toString() {
		// Combines vendor and type, so "X" and "Y" print as "X (Y)"; unset fields print as "null".
		return cloudVendor + " (" + serviceType + ")";
	}

	/**
	 * Selects which SqlUtils call runs the code: a plain single-value query or a PL/SQL block.
	 */
	public enum QueryType {
		SINGLE_QUERY {
			@Override
			public String getResult(final String code, final ExecutionContext exeCtx) throws CommonException {
				return SqlUtils.getSingleString(code, exeCtx);
			}
		},
		PLSQL_CODE {
			@Override
			public String getResult(final String code, final ExecutionContext exeCtx) throws CommonException {
				return SqlUtils.getSingleStringPlSql(code, exeCtx);
			}
		};

		public abstract String getResult(String code, ExecutionContext exeCtx) throws CommonException;
	}
}
