package step.timer;

import java.util.concurrent.TimeUnit;

import step.Main;

/**
 * Daemon thread that calls Main.statistic once a minute for the whole minutes in the given number
 * of seconds.
 */
public class SamplingThread extends Thread {
	private int min;
	long sleepTime;
	public SamplingThread(long time) {
		// Integer division drops any remainder, so 150 seconds gives two samples, at minutes one
		// and two, and under 60 seconds gives none.
		min = (int)(time/60);
		this.sleepTime = TimeUnit.SECONDS.toMillis(time);
		this.setDaemon(true);
	}
	@Override
	public void run() {
		String orgName = Thread.currentThread().getName();
		Thread.currentThread().setName(orgName +" - sampling");

		for(int i = 1; i<= min; i++) {
			try {
					TimeUnit.MINUTES.sleep(1);
					Main.statistic();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
}
