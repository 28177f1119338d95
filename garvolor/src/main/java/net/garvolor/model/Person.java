/*
 * Person as returned by PersonManager; parentID carries the department id, which the tests set to
 * d1.
 */
package net.garvolor.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Person implements Serializable {

    private static final long serialVersionUID = 2307587290428316042L;

    private String id;

    private String name;

    private String loginName;

    /*
     * 所在部门id
     */
    private String parentID;
}
