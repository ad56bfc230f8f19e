/*
 * Entry point that sets up logging, shows a loading window, takes the only program argument as the
 * configuration URL and locks the client directory against other instances. It then runs the
 * update, extracts the JDK jar and starts the client. A RuntimeFatalError is shown to the user
 * with its message, error code and details. Any other throwable gets a generic localized message.
 * Both error paths exit with status 1. The directory lock is released before the client starts and
 * again in the finally block, where a second release does nothing.
 */
package com.lorrevan.updater;

import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

public class ItrackClientUpdaterMain {

    private static final Logger logger = LoggerFactory.getLogger(ItrackClientUpdaterMain.class);
    /**
     * This version object is handed to UpdaterConfiguration together with the configuration URL
     * and architecture.
     */
    private static final ClientUpdaterVersion clientUpdaterVersion = new ClientUpdaterVersion(1);
    private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");

    public static void main(String[] args) {
        try {
            initLoggerSettings();
        } catch (FileNotFoundException | NullPointerException | JoranException e) {
            System.err.println("Could not init logger settings: " + e.getMessage());
            System.exit(1);
        }

        logger.info("------------------------------------------------------");
        logger.info("---------- Starting iTrack-client-updater ------------");
        logger.info("------------------------------------------------------");

        // The window and handler are created outside the try so that the catch blocks can clear
        // the window and the finally block can release the lock.
        LoadingWindow loadingWindow = new LoadingWindow();
        MultipleInstanceHandler multipleInstanceHandler = new MultipleInstanceHandler();
        try {
            String configurationUrl = getConfigurationUrl(args);

            ArchitectureInfo architectureInfo = new ArchitectureInfo();
            ArchitectureType architectureType = architectureInfo.getArchitectureType();

            UpdaterConfiguration updaterConfiguration = new UpdaterConfiguration(configurationUrl, architectureType, clientUpdaterVersion);
            // Throws RuntimeFatalError when another process already holds the lock in the client
            // directory, so no update runs over a client or updater that is in use.
            multipleInstanceHandler.checkRunning(updaterConfiguration.getClientLocation());

            ItrackClientUpdater iTrackClientUpdater = new ItrackClientUpdater(updaterConfiguration, loadingWindow, architectureType);
            iTrackClientUpdater.update();

            // Puts the bar into indeterminate mode for the extraction step, which sets no progress
            // value here.
            loadingWindow.setIndeterminate(true);
            iTrackClientUpdater.extractJdkJar();

            /*
             * Release lock B E F O R E starting iTrack Client.
             */
            multipleInstanceHandler.releaseLock();
            iTrackClientUpdater.startItrackClient();
        } catch (RuntimeFatalError e) {
            loadingWindow.setInformationText("");
            loadingWindow.hideProgressBar();

            FatalError error = e.getError();
            int errorCode = error.getErrorCode();
            // The fallback text is used only for the log line; the dialog gets the raw details,
            // and getMessage drops them when they are null or blank.
            String logErrorDetails = StringUtils.defaultString(e.getDetials(), "no error details are available");
            logger.error("Fatal error occured, error code: {}, {}, {}", errorCode, error.getLog(), logErrorDetails);
            logger.info("Fatal error details: {}", e.getMessage(), e);

            showErrorMessageDialog(getMessage(error, e.getDetials()));
            // System.exit does not return, so on this path the process ends here and the code
            // after the try is not reached.
            System.exit(1);
        } catch (Throwable e) {
            loadingWindow.setInformationText("");
            loadingWindow.hideProgressBar();
            logger.error(e.getMessage(), e);

            showErrorMessageDialog(resourceUpdater.getString("error.update"));
            System.exit(1);
        } finally {
            // On the success path the lock was already released before the client started; this
            // second call finds the field null and does nothing.
            multipleInstanceHandler.releaseLock();
        }

        // Only reached when no exception was thrown, so the window closes after the client has
        // been started.
        loadingWindow.dispose();
        logger.info("----------  iTrack-client-updater finished, bye ------------");
    }

    private static void showErrorMessageDialog(String message) {
        // A null parent makes JOptionPane use a default frame and center the dialog on the screen.
        Component parent = null;
        String title = resourceUpdater.getString("error.dialog.title");
        int messageType = JOptionPane.ERROR_MESSAGE;
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    @VisibleForTesting
    protected static String getMessage(@Nonnull FatalError error, @Nullable String errorDetails) {
        String userMessage = error.getUserMessage();
        int errorCode = error.getErrorCode();

        return Joiner.on("\n\n")
                .skipNulls()
                .join(userMessage,
                        resourceUpdater.getString("error_code") + ": " + errorCode,
                        StringUtils.trimToNull(errorDetails));
    }

    private static String getConfigurationUrl(String[] args) {
        // Exactly one argument is required; zero or two arguments both raise
        // PROGRAM_ARGUMENTS_COUNT, which main reports like any other fatal error.
        if (args.length != 1) {
            throw new RuntimeFatalError(FatalError.PROGRAM_ARGUMENTS_COUNT);
        }
        return args[0];
    }

    private static void initLoggerSettings() throws FileNotFoundException, JoranException {
        // The path is relative to the working directory; if a conf/logback.xml exists there, it
        // takes precedence over the copy on the classpath.
        File logbackFile = new File("conf", "logback.xml");
        InputStream in;
        if (logbackFile.exists()) {
            in = new FileInputStream(logbackFile);
        } else {
            in = ItrackClientUpdater.class.getClassLoader().getResourceAsStream("logback.xml");
        }

        LogbackTools.init(in);
        // Sends System.out and System.err into SLF4J, after logback has been configured.
        SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();
    }
}
