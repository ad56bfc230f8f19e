/*
 * Undecorated-style splash frame that becomes visible as soon as it is constructed and shows a
 * logo, a status line, a right-aligned remaining-time label and a progress bar from 0 to 100. The
 * updater code drives it only through its setters. Each text goes through the same white,
 * non-wrapping HTML span so that it is readable on the dark background. Closing the frame ends the
 * whole JVM.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingWindow extends JFrame {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * Both images are looked up at the classpath root. A missing image is logged, and the
         * window is shown without it.
         */
        private static final String ITRACK_LOGO_LOCATION = "itrack_logo_transparent.png";
        private static final String ITRACK_ICON_LOCATION = "icon-16.png";
        private static final Logger logger = LoggerFactory.getLogger(LoadingWindow.class);
        private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");
        
        @Nonnull
        private final JProgressBar progressBar;
        @Nonnull
        private final JLabel information;
        @Nonnull
        private final JLabel remainingDownloadTime;
        
        public LoadingWindow() {
                setResizable(false);
                setTitle("iTrack");
                // Closing the window during an update exits the process.
                setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                
                setWindowIcon();
                JLabel logo = new JLabel();
                URL logoImageUrl = LoadingWindow.class.getClassLoader().getResource(ITRACK_LOGO_LOCATION);
                if (logoImageUrl != null) {
                        ImageIcon logoImage = new ImageIcon(logoImageUrl);
                        logo.setIcon(logoImage);
                } else {
                        logger.error("Could not find logo image: {}", ITRACK_LOGO_LOCATION);
                }
                
                String checkingForUpdate = resourceUpdater.getString("info.checking_for_updates");
                // Uses the same markup as createWhiteHtmlText for the initial "checking for
                // updates" text.
                information = new JLabel("<html><span style='color: white; white-space: nowrap;'>" + checkingForUpdate + "</span></html>");
                // Starts empty and is filled only while downloads report progress.
                remainingDownloadTime = new JLabel("", SwingConstants.RIGHT);
                
                progressBar = new JProgressBar(0, 100);
                // The bar is first put into determinate mode with the percentage string painted.
                // Its preferred size at that moment is then pinned, and only afterwards is it
                // switched to indeterminate. This keeps its size from changing when later calls
                // switch modes.
                setIndeterminate(false);
                progressBar.setPreferredSize(progressBar.getPreferredSize());
                progressBar.setBackground(Color.WHITE);
                setIndeterminate(true);
                
                JPanel panel = new JPanel();
                panel.setLayout(new GridBagLayout());
                // Dark background that the white HTML text is drawn on.
                panel.setBackground(new Color(10, 46, 70));
                GridBagConstraints gbc = new GridBagConstraints();
                
                /*
                 * First component: logo
                 */
                gbc.insets = new Insets(5, 5, 5, 5);
                // A single GridBagConstraints is reused for every component, so insets, fill and
                // weighty carry over unless they are set again. The logo spans both columns of row
                // 0.
                gbc.anchor = GridBagConstraints.CENTER;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.gridwidth = 2;
                panel.add(logo, gbc);
                
                /*
                 * Second component: status text
                 */
                gbc.gridy = 1;
                gbc.gridwidth = 1;
                // This weighty stays set for the progress bar row too, because the constraints
                // object is not reset.
                gbc.weighty = 1.0;
                panel.add(information, gbc);
                // Places the remaining-time label in column 1, next to the status text in column
                // 0.
                gbc.gridx = 1;
                panel.add(remainingDownloadTime, gbc);
                
                /*
                 * Third component: progress bar
                 */
                gbc.gridx = 0;
                gbc.gridwidth = 2;
                gbc.gridy = 2;
                panel.add(progressBar, gbc);
                
                add(panel);
                pack();
                // A null argument centers the frame on the screen.
                setLocationRelativeTo(null);
                // The frame is shown from the constructor, so creating a LoadingWindow is enough
                // to display it.
                setVisible(true);
        }
        
        public void setInformationText(@Nonnull String value) {
                Preconditions.checkNotNull(value, "text cannot be null");
                logger.info("information text: {}", value);
                information.setText(createWhiteHtmlText(value));
        }
        
        public void setRemainingDownloadTimeText(@Nonnull String text) {
                Preconditions.checkNotNull(text, "text cannot be null");
                logger.debug("remainingDownloadTimeText: {}", text);
                remainingDownloadTime.setText(createWhiteHtmlText(text));
        }
        
        public void setProgressBarValue(int value) {
                // The bar's range is fixed at 0 to 100, so callers pass whole percentages.
                progressBar.setValue(value);
        }
        
        public void setIndeterminate(boolean indeterminate) {
                // The percentage string is painted only in determinate mode, where it has a value
                // to show.
                progressBar.setStringPainted(!indeterminate);
                progressBar.setIndeterminate(indeterminate);
        }
        
        private void setWindowIcon() {
                URL imageIconUrl = LoadingWindow.class.getClassLoader().getResource(ITRACK_ICON_LOCATION);
                if (imageIconUrl != null) {
                        ImageIcon imageIcon = new ImageIcon(imageIconUrl);
                        setIconImage(imageIcon.getImage());
                } else {
                        logger.error("Could not find icon image: {}", ITRACK_ICON_LOCATION);
                }
        }
        
        private String createWhiteHtmlText(String text) {
                return "<html><span style='color: white; white-space: nowrap;'>" + text + "</span></html>";
        }
        
        public void hideProgressBar() {
                // Hides only the bar; main uses this on errors before showing the dialog, while
                // the frame itself stays open.
                progressBar.setVisible(false);
        }
        
}
