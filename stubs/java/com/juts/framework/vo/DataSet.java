// Stand-in for the juts framework library, which no registry serves: the rows of one data set.
package com.juts.framework.vo;

import java.util.ArrayList;

public class DataSet extends ArrayList<Row> {
}
