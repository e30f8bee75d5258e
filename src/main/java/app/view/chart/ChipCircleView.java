package app.view.chart;

import android.content.Context;

/** Ring chart of chip shares, labelled with the name and value that its listener gives for the selected slice. */
public class ChipCircleView extends PieChartView {

	public ChipCircleView(Context context) {
		super(context);
	}

	public void setCommonCircleViewInterface(final ChipCircleListener listener) {
		setCommonCircleViewInterface(new CircleLabelProvider() {
			@Override
			public String getLeftLabel(int position) {
				return listener.getName(position);
			}

			@Override
			public String getRightLabel(int position) {
				return listener.getValue(position);
			}
		});
	}
}
