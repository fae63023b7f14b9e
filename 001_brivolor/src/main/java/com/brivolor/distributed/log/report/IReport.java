/*
 * Declares a report step that turns string-keyed statistics into output.
 */
package com.brivolor.distributed.log.report;

import com.brivolor.distributed.log.accesslog.Stat;

import java.util.Map;

public interface IReport {

    public void generate(Map<String, Stat> data) throws Exception;

}
