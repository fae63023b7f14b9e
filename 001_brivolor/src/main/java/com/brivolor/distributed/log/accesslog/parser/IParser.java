package com.brivolor.distributed.log.accesslog.parser;

import com.brivolor.distributed.log.accesslog.Access;

/**
 * Turns one access-log line into an Access entry, guided by a format string.
 */
public interface IParser {

    /**
     * Parse log lines.
     *
     * @param line log line
     * @param logFormat log format
     * @return parsed access entry
     */
    public Access parse(String line, String logFormat);

    /**
     * Set log format.
     *
     * @param format log format
     */
    public void setFormat(String format);

}
