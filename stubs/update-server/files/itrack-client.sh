#!/bin/sh
# Stand-in for the iTrack client's start script, served by the stand-in update server:
# the real client can't be had here. It runs the bundled JDK's java from its own folder
# with the heap size (MB) that the updater passes as its first argument.
cd "$(dirname "$0")" && exec jdk/bin/java "-Xmx$1m"
