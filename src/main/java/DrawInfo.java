public final class DrawInfo {
	// draw info
	public int drawIndex;
	public String label;
	public int rowIndex;
	public int[] rowNumbers;
	public int[] drawIds;
	public int[] drawNumbers;
	
	// general info
	public int week;
	public int[] rgb;
	public String title;
	public boolean isDefault = true;
	public boolean isOpen;
	public int stake;
	public String prize1 = "0.00";
	public String prize2 = "0.00";
	public String prize3 = "0.00";
	
	public DrawInfo(int[] rgb, int[] drawIds, int[] drawNumbers) {
		this.title = "Demo";
		this.isOpen = false;
		this.week = 0;
		this.drawIndex = 0;
		this.rowIndex = 0;
		this.label = "Demo";
		this.stake = 0;
		this.rgb = rgb;
		this.drawIds = drawIds;
		this.drawNumbers = drawNumbers;
		rowNumbers = new int[1];
	}
	
	public DrawInfo(ScratchGameInfo config, String jad, String stake, String week, boolean isOpen) {
		parseFields(config, jad, stake, week, "0.00", "0.00", "0.00", isOpen);
	}
	
	public DrawInfo(ScratchGameInfo config, String jad, String stake, String week, String prize1, String prize2, 
			String prize3, boolean isOpen) {
		parseFields(config, jad, stake, week, prize1, prize2, prize3, isOpen);
	}
	
	private void parseFields(ScratchGameInfo config, String jad, String stake, String week, 
			String prize1, String prize2, String prize3, boolean isOpen) {
		
		isDefault = false;
		this.isOpen = isOpen;
		this.prize1 = prize1;
		this.prize2 = prize2;
		this.prize3 = prize3;
		this.stake = 0;
		
		try {
			this.stake = Integer.parseInt( stake );
		} catch (NumberFormatException e) {
		}
			
		this.title = week;
		DelimitedTokenizer st = new DelimitedTokenizer(
				jad, "/", jad
						.lastIndexOf(':') + 1);
		String drawIdsAsText = st.nextToken();
		String drawValuesAsText = st.nextToken();
		String rowsAsText = st.nextToken();
		String weekAsText  = st.nextToken();
		String draw = st.nextToken();
		drawIndex = Integer.parseInt(draw)-1;
		// this token has to be numeric, its value is not used
		Integer.parseInt(st.nextToken());
		label = st.nextToken();
		String colorAsText = st.nextToken();
		int dotPos = weekAsText.indexOf('.');
		if(dotPos != -1) {
			weekAsText = weekAsText.substring(0, dotPos);
		}
		this.week = Integer.parseInt(weekAsText);
		rgb = new int[3];
		DelimitedTokenizer colorTokenizer = new DelimitedTokenizer(
				colorAsText, "-");
		try {
			rgb[0] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
			rgb[1] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
			rgb[2] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
		} catch (NumberFormatException nfe) {
		}

		/* Rows */
		DelimitedTokenizer rowTokenizer = new DelimitedTokenizer(rowsAsText,
				";");
		rowIndex = Integer.parseInt(rowTokenizer.nextToken()) - 1;
		String rows = rowTokenizer.nextToken();
		rowNumbers = new int[StringUtils.countChar(rows, ',') + 1];
		DelimitedTokenizer rowNumbersTokenizer = new DelimitedTokenizer(
				rows, ",");
		int position = 0;
		while (rowNumbersTokenizer.hasMoreTokens()) {
			rowNumbers[position++] = Integer
					.parseInt(rowNumbersTokenizer.nextToken()) - 1;
		}

		/* Draws */
		drawIds = new int[StringUtils.countChar(
				drawIdsAsText, ',') + 1];
		DelimitedTokenizer drawIdsTokenizer = new DelimitedTokenizer(
				drawIdsAsText, ",");
		position = 0;
		while (drawIdsTokenizer.hasMoreTokens()) {
			drawIds[position++] = Integer.parseInt(drawIdsTokenizer
					.nextToken()) - 1;
		}
		drawNumbers = new int[StringUtils.countChar(
				drawValuesAsText, ',') + 1];
		DelimitedTokenizer gotTokenizer = new DelimitedTokenizer(
				drawValuesAsText, ",");
		position = 0;
		while (gotTokenizer.hasMoreTokens()) {
			drawNumbers[position++] = Integer.parseInt(gotTokenizer
					.nextToken()) - 1;
		}
	}

	public final boolean hasDraw() {
		if (drawIndex != -1)
			return true;
		else
			return false;
	}

	public final int getDrawValue() {
		for (int i = 0; i < drawIds.length; i++) {
			if (drawIds[i] == drawIndex) {
				return drawNumbers[i];
			}
		}
		return -1;
	}
}
