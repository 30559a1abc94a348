/*
 * Declares a Swing window class whose empty body keeps JFrame's behavior unchanged.
 */
package com.elrorio.ftpapplet;

import javax.swing.JFrame;

public class FtpAppletFrame extends JFrame
{
}
