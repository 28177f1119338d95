/*
 * JPA entity for the Y9_COMMON_FILE_STORE table, with Lombok accessors; the description
 * annotations only add metadata.
 */
package net.garvolor.y9public.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import net.garvolor.y9.annotation.FieldCommit;
import net.garvolor.y9.annotation.TableCommit;

@Data
@Entity
@Table(name = "Y9_COMMON_FILE_STORE")
@TableCommit(value = "文件存储表")
public class Y9FileStore implements Serializable {

    private static final long serialVersionUID = -5473729410586742913L;

    /**
     * No generator is declared, so the caller must assign the id, at most 38 characters by the
     * column definition.
     */
    @Id
    @Column(name = "ID", length = 38)
    @FieldCommit(value = "主键id")
    private String id;

    @Column(name = "URL", length = 500)
    @FieldCommit(value = "文件访问路径")
    private String url;
}
