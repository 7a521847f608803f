package com.evdalor.common.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Gives the log4j logger that the product logs to.
 * <p>
 * When log4j has not been configured (no log4j.properties on the class path), the product's
 * messages of level INFO and above go to the standard error stream.
 */
public class LogHelper {

    private static Logger logger;

    /**
     * @return the product's logger
     */
    public static synchronized Logger getDefaultLogger() {
        if (logger == null) {
            logger = Logger.getLogger("com.evdalor");
            if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
                logger.addAppender(new ConsoleAppender(new PatternLayout("%-5p %m%n"), ConsoleAppender.SYSTEM_ERR));
                logger.setLevel(Level.INFO);
            }
        }
        return logger;
    }
}
