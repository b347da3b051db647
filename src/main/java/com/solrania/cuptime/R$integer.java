package com.solrania.cuptime;

public final class R$integer {

	public static final int num_cols = 2131361792;
}
