/*
 * Spring Data JPA repository for Y9FileStore keyed by its string id; transactions it opens use
 * rsPublicTransactionManager and are read-only unless a method-level setting overrides that.
 */
package net.garvolor.y9public.repository;

import net.garvolor.y9public.entity.Y9FileStore;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional(value = "rsPublicTransactionManager", readOnly = true)
public interface Y9FileStoreRepository extends JpaRepository<Y9FileStore, String> {

}
