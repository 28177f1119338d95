/*
 * Looks up a stored file record by id through Y9FileStoreRepository.
 */
package net.garvolor.y9public.service.impl;

import net.garvolor.y9public.entity.Y9FileStore;
import net.garvolor.y9public.repository.Y9FileStoreRepository;
import net.garvolor.y9public.service.Y9FileStoreService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("y9FileStoreService")
public class Y9FileStoreServiceImpl implements Y9FileStoreService {

    @Autowired
    private Y9FileStoreRepository y9FileStoreRepository;

    @Override
    public Y9FileStore getById(String id) {
        // findById rejects a null id with IllegalArgumentException, hence the check; an unknown id
        // also yields null.
        return id == null ? null : this.y9FileStoreRepository.findById(id).orElse(null);
    }
}
