/*
 * Declares how a filter is built from text; building may fail with any exception.
 */
package com.elrorio.files.filter;

/**
 * Builds a file filter from its textual form.
 */
public interface FilterFactory {
    FileFilter create(String spec) throws Exception;
}
