/*
 * Serializable result envelope: status code, message and success flag around one page of rows,
 * with current page, page count and total rows.
 */
package net.garvolor.pojo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Y9Page<T> implements Serializable {

    private static final long serialVersionUID = -2520457215441318339L;

    private Long code;

    private String msg;

    private int currPage;

    private int totalPages;

    private long total;

    private List<T> rows;

    private boolean success;
}
