/*
 * Package-private abstract base whose subclasses map an album name to a storage directory.
 */
package com.dalbeto.app.photo;

import java.io.File;

abstract class AlbumStorageDirFactory
{
    public abstract File getAlbumStorageDir(String albumName);
}
