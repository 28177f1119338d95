/*
 * JPA entity for one row of RS_COMMON_TODO_MAPPING. Each row pairs an application's Chinese name
 * with an alias, an icon path, a base64 icon image stored as a large object, a sort number, and
 * creation and update times kept as text. The table declares a unique constraint on the Chinese
 * name, so a lookup by that name expects at most one row.
 */
package net.garvolor.y9public.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Data;

import net.garvolor.y9.annotation.FieldCommit;
import net.garvolor.y9.annotation.TableCommit;

import org.hibernate.annotations.GenericGenerator;

@Data
@Entity
@Table(name = "RS_COMMON_TODO_MAPPING", uniqueConstraints = @UniqueConstraint(columnNames = "appCNName"))
@TableCommit(value = "统一待办待办类别图标显示表")
public class TodoMapping implements Serializable {

    private static final long serialVersionUID = 8436693975074844005L;

    /**
     * Hibernate's assigned strategy generates no key, so the caller must set id before saving.
     */
    @Id
    @Column(name = "ID", length = 38)
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "assigned")
    @FieldCommit(value = "主键id")
    private String id;

    /*
     * 应用中文名
     */
    @Column(name = "APPCNNAME", length = 255)
    @FieldCommit(value = "应用中文名")
    private String appCNName;

    /*
     * 别名
     */
    @Column(name = "APPALIASNAME", length = 255)
    @FieldCommit(value = "别名")
    private String appAliasName;

    /*
     * 图标路径
     */
    @Column(name = "ICONURL", length = 255)
    @FieldCommit(value = "图标路径")
    private String iconUrl;

    /*
     * 排序号
     */
    @Column(name = "TABINDEX", nullable = false, columnDefinition = "INT default 0")
    @FieldCommit(value = "排序号")
    private Integer tabIndex;

    /*
     * 图标图片的base64
     */
    @Lob
    @Column(name = "ICONDATA", nullable = true)
    @FieldCommit(value = "图标图片的base64")
    private String iconData;

    /*
     * 创建时间
     */
    @Column(name = "CREATEDATETIME", length = 38)
    @FieldCommit(value = "创建时间")
    private String createDateTime;

    /*
     * 修改时间
     */
    @Column(name = "UPDATEDATETIME", length = 38)
    @FieldCommit(value = "修改时间")
    private String updateDateTime;

}
