/*
 * Shared setup for the customer tests. login signs in user u100 and clears the Backend, and
 * customer and store put customers into CustomerDao split by their temp flag. row adds Backend
 * customer rows owned by that user, and settle pumps the main looper until a condition holds.
 */
package com.renlalio.cloudlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.stub.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helpers of program A's customer and photo screens: a logged-in user, stored customers,
 * backend rows, and waiting for background work.
 */
public class CustomerFixture {

	/**
	 * Also written as the user field of every Backend row that row creates.
	 */
	public static final String USER = "u100";

	/** Logs the user in, as the login page's answer does, and starts the backend stand-in. */
	public static void login() throws Exception {
		YfApplication.getInstance().getCloudUser().login("cid=" + USER + "&nm=Zhang&tk=tok1&brd=sp");
		Backend.start();
		Backend.clear();
	}

	/**
	 * Every customer gets the same sex, phone, estate and time. The SMS test expects this phone
	 * number, and one test overrides the time.
	 */
	public static Customer customer(String cid, String name, String status, boolean temp) {
		Customer c = new Customer(cid);
		c.setCname(name);
		c.setCsex("女士");
		c.setCtel("13800000000");
		c.setLoupan("长江花园");
		c.setCstatus(status);
		c.setCtime("2026-12-01 10:00:00");
		c.setTemp(temp);
		return c;
	}

	/**
	 * Temps and formals are saved with separate DAO calls, and both calls run even when a list is
	 * empty.
	 */
	public static void store(Customer... customers) {
		List<Customer> temps = new ArrayList<Customer>();
		List<Customer> formals = new ArrayList<Customer>();
		for (Customer c : customers) {
			(c.isTemp() ? temps : formals).add(c);
		}
		CustomerDao.saveTempCustomers(temps);
		CustomerDao.saveFormalCustomers(formals);
	}

	/** A customer row of the backend. */
	public static Map<String, String> row(String cid, String... fieldsAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("user", USER);
		row.put("cid", cid);
		// Arguments are read as name, value pairs. An odd last name with no value is skipped
		// because i + 1 must stay in range; for example, three arguments give one pair.
		for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
			row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		Backend.table("customers").add(row);
		return row;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds (background calls post their answers there). */
	public static void settle(Condition condition) throws Exception {
		// Runs up to 500 rounds with 10 ms pauses, about 5 s plus idling time. The condition is
		// checked right after each idle, so answers posted by background threads are seen at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		// Fails the test instead of returning, so callers need no check of their own.
		throw new AssertionError("timed out");
	}

	public static List<String> names(List<Customer> customers) {
		List<String> names = new ArrayList<String>();
		for (Customer c : customers) {
			names.add(c.getCname());
		}
		return names;
	}

	public static List<String> list(String... values) {
		return Arrays.asList(values);
	}
}
