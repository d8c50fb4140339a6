/*
 * Renders the instance information table by treating the field's value as a list of instance
 * states and handing it to the inherited description-table logic under the INSTANCE_INFO section
 * name.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.dbinspector.addinform.oee.InstanceState;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Prints the Instance Information portion of the report
 */
public class TextReportInstanceInfo extends TextReportDescriptionTable {

  public TextReportInstanceInfo(TextReportContext reportContext, Field field, Object owningObject) {
    super(reportContext, field, owningObject);
  }

  @Override
  public List<Map<String, String>> getMapValues() {
    @SuppressWarnings("unchecked")
    List<InstanceState> list = (List<InstanceState>) value;
    descriptions = list;
    textReportSectionName = TextReportSectionName.INSTANCE_INFO;
    return super.getMapValues();
  }
}
