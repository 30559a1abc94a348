/*
 * Describes a file by name, with directory and hidden flags fixed at construction; size is the
 * only field that can change, and it stays 0 until setSize is called.
 */
package com.elrorio.ftpapplet;

public class FileInfo {
  private String name;
  private boolean directory;
  private boolean hidden;
  private long size;

  public FileInfo(String name, boolean isDirectory, boolean isHidden) {
    this.name = name;
    directory = isDirectory;
    hidden = isHidden;
  }

  public boolean isDirectory() {
    return directory;
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

}
