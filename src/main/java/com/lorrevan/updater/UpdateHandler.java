/*
 * update4j callbacks that drive the LoadingWindow during an update. It shows status text when the
 * check finishes and when downloads start, and a percentage with a remaining-time estimate on each
 * overall progress report. Per-file events are only logged. The estimator is started in
 * startDownloads and queried in updateDownloadProgress, so its estimates depend on startDownloads
 * having run first. A failure is turned into a RuntimeFatalError with UPDATE_FAILED.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.FileMetadata;
import org.update4j.service.DefaultUpdateHandler;

public class UpdateHandler extends DefaultUpdateHandler {

    private static final Logger logger = LoggerFactory.getLogger(UpdateHandler.class);
    @Nonnull
    private final LoadingWindow loadingWindow;
    @Nonnull
    private final DownloadTimeRemaining downloadTimeRemaining = new DownloadTimeRemaining();
    private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");

    public UpdateHandler(@Nonnull LoadingWindow loadingWindow) {
        this.loadingWindow = Preconditions.checkNotNull(loadingWindow, "loadingWindow cannot be null");
    }

    @Override
    public void doneCheckUpdates() {
        logger.info("Update check done");
        loadingWindow.setInformationText(resourceUpdater.getString("info.update_check_done"));
    }

    @Override
    public void startDownloads() {
        logger.info("Start downloads");
        // Switches to determinate mode so the percentage string becomes visible.
        loadingWindow.setIndeterminate(false);
        loadingWindow.setInformationText(resourceUpdater.getString("info.download_in_progress"));
        downloadTimeRemaining.start();
    }

    @Override
    public void updateDownloadFileProgress(FileMetadata file, float frac) {
        // Per-file progress is not shown; only the overall progress is displayed.
    }

    @Override
    public void updateDownloadProgress(float frac) {
        // Clamps values above 1.0 down to 1.0; negative values are not clamped and fail the check
        // below.
        frac = Float.min(frac, 1.0f);
        Preconditions.checkArgument(0.0f <= frac && frac <= 1.0f, "frac must be between 0.0 - 1.0, but was: %s", frac);
        // Example: frac 0.423 gives 42.3, which rounds to 42 percent.
        loadingWindow.setProgressBarValue(Math.round(frac * 100));

        // The localized pattern gets the estimate for the current fraction as its only format
        // argument.
        String remainingDownloadTime = String.format(resourceUpdater.getString("info.estimated_time_remainging"),
                downloadTimeRemaining.getRemainingTime(frac));
        loadingWindow.setRemainingDownloadTimeText(remainingDownloadTime);
    }

    @Override
    public void validatingFile(FileMetadata file, Path tempFile) {
        logger.info("Validating file: {}, temp file: {}", file.getPath().getFileName(), tempFile.toString());
    }

    @Override
    public void doneDownloadFile(FileMetadata file, Path tempFile) {
        logger.info("File download done: {}, temp file: {}", file.getPath(), tempFile.toString());
    }

    @Override
    public void doneDownloads() {
        logger.info("Downloads done");
    }

    @Override
    public void failed(Throwable t) {
        // Thrown from inside the callback with the original throwable as its cause, so its stack
        // trace appears in the log.
        throw new RuntimeFatalError(FatalError.UPDATE_FAILED, t);
    }

    @Override
    public void succeeded() {
        logger.info("Update succeeded");
    }

    @Override
    public void stop() {
        logger.info("Stop");
    }
}
