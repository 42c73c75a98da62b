package com.peltatia.recordbackground.module.filemanager;

/**
 * Has no members, so it only exists as a type in this package.
 */
public final class FileManagerPlaceholder {
}
