/*
 * Holds one entry of a file listing: a name, a kind taken from the KIND_ constants, an optional
 * size, modification date and icon, and depth and rank integers given at construction (rank has no
 * setter). toString returns the bare name, and compareTo orders entries by that name without
 * regard to case.
 */
package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

public class FileEntry implements Comparable {
  public static final int KIND_FILE=0;
  public static final int KIND_FOLDER=1;
  public static final int KIND_LINK=2;

  private int type=0;
  private String name="";
  private Long size;
  private Date modified;
  private int depth=0;
  private int rank=0;
  private ImageIcon icon;

	public FileEntry(String name, int type, int depth, int rank) {
      this.type=type;
      this.name=name;
      this.depth=depth;
      this.rank=rank;
	}

  public void setName(String value) {
    name=value;
  }

  public String getName() {
    return name;
  }

  public void setType(int value) {
    type=value;
  }

  public int getType() {
    return type;
  }

  public void setDepth(int value) {
    depth=value;
  }

  public int getDepth() {
    return depth;
  }

  public int getRank() {
    return rank;
  }

  public String toString() {
    return name;
  }

  public Long getSize() {
    return size;
  }

  public void setSize(Long value) {
    size=value;
  }

  public void setIcon(ImageIcon value) {
    icon=value;
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public void setModified(Date value) {
    modified=value;
  }

  public Date getModified() {
    return modified;
  }

  /**
   * Two entries whose names differ only in case compare as equal; an argument that is not a
   * FileEntry throws ClassCastException, and null throws NullPointerException.
   */
  public int compareTo(Object obj) {
    FileEntry fe=(FileEntry)obj;
    return (this.toString().compareToIgnoreCase(fe.toString()));
  }

}
