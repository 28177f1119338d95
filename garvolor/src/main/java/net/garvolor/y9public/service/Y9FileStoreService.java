package net.garvolor.y9public.service;

import net.garvolor.y9public.entity.Y9FileStore;

/**
 * Read access to Y9_COMMON_FILE_STORE rows. No write methods are offered.
 */
public interface Y9FileStoreService {

    /**
     * 根据id获取文件信息
     *
     * @param id 文件id
     * @return 文件信息，没有时为 null
     */
    Y9FileStore getById(String id);
}
