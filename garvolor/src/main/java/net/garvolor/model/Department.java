/*
 * Department as returned by DepartmentManager over Motan: id and display name only.
 */
package net.garvolor.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Department implements Serializable {

    private static final long serialVersionUID = -4713650382470924512L;

    private String id;

    private String name;
}
