package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener.
 */
class WindowCloseAdapter extends WindowAdapter {
    final FileBrowserDialog window;

    /**
     * @param window dialog window.
     */
    WindowCloseAdapter(FileBrowserDialog window) {
        super();
        this.window = window;
    }

    /**
     * Invoked when a window is in the process of being closed. The close
     * operation can be overridden at this point.
     * 
     * @param e details of the event.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        window.dispose();
    }
}
