package step.timer;

import java.util.concurrent.TimeUnit;

import step.Main;
import step.genTests.JUnitTestCasesWriter;

/**
 * Daemon thread that enforces the overall time limit: after the given number of seconds it flushes
 * the generated JUnit tests, reports the result and calls Main.shutdown.
 */
public class TimerThread extends Thread {
	
	long sleepTime;
	public TimerThread(long time) {
		super("TimerThread");
		this.sleepTime = TimeUnit.SECONDS.toMillis(time);
		this.setDaemon(true);
	}
	@Override
	public void run() {
		String orgName = Thread.currentThread().getName();
		Thread.currentThread().setName(orgName +" - Timer");
		boolean flushedTests = false;
		try {
			sleep(sleepTime);
			JUnitTestCasesWriter.getInstance().flush();
			flushedTests = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally {
			if(flushedTests)
				System.out.println("TIMEOUT - tests successfully generated");
			else
				System.out.println("TIMEOUT - no tests generated");

			Main.shutdown();
		}		
	}
}
