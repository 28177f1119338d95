/*
 * Target of the group and project stages in getAppCNNameTree; total holds the count.
 */
package net.garvolor.pojo;

import lombok.Data;

/**
 * 按应用中文名统计的待办数
 */
@Data
public class TodoAggregation {

    private String appCNName;

    private long total;
}
