// Stands in for the host platform's history helper: current versions and the open end date.
package kd.sit.sitbp.business.history;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {
    public static void addHisCurrFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "1"));
    }

    public static Date getMaxBsled() {
        return java.sql.Date.valueOf("9999-12-31");
    }
}
