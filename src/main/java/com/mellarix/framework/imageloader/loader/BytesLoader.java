package com.mellarix.framework.imageloader.loader;

public interface BytesLoader {
    /**
     * Load an bytes from uri (or file path)
     *
     * @param uri bytes URI
     * @return Image bytes or null if image can't be loaded
     */
    byte[] load(String uri);
}
