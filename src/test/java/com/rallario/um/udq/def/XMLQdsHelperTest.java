/*
 * Exercises the XML query-definition helpers: XMLQdsHelper reads a master qds file whose basedir
 * imports slice files, and XMLQdHelper reads one slice file. Before each test base.xml and
 * other.xml are rewritten and the master imports both, so every test starts from the same slices.
 * A child slice names its parent and takes unset attributes and field properties from it, even
 * across files. Tests cover inheritance, saving and deleting slices and fields, where new slices
 * are filed, classpath and jar resources, and lookups running beside other lookups or deletes.
 * Changes are checked by loading a new helper.
 */
package com.rallario.um.udq.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.udq.exception.SliceNotDefinedException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Test;

public class XMLQdsHelperTest {
	/**
	 * All fixtures lie under this directory, which also serves as the basedir value.
	 */
	static final String DIR = "target/xml/qd/";
	String master;

	@Before
	public void writeDefinitions() throws Exception {
		// One test creates fresh.xml by saving a slice, so it is removed first to keep the tests
		// independent.
		new File(DIR + "fresh.xml").delete();
		// same overrides only the name of field id and adds extra; other, in another file,
		// overrides only its query id.
		XmlFiles.write("qd/base.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><slices>"
				+ "<slice id=\"base\" name=\"Base\" executor=\"DB\" cpid=\"main\" querysqlid=\"q\">"
				+ "<field id=\"id\" name=\"Id\" sqlname=\"ID\" sqltype=\"int\" bedisplay=\"true\" index=\"1\"/></slice>"
				+ "<slice id=\"same\" parent=\"base\" name=\"Same file child\">"
				+ "<field id=\"id\" name=\"Key\"/><field id=\"extra\" name=\"Extra\" sqlname=\"EXTRA\" index=\"2\"/></slice></slices>");
		XmlFiles.write("qd/other.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><slices>"
				+ "<slice id=\"other\" parent=\"base\" querysqlid=\"q2\"/></slices>");
		master = XmlFiles.write("qd/qds.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qds><basedir value=\"" + DIR + "\">"
				+ "<import resource=\"base.xml\"/><import resource=\"other.xml\"/></basedir></qds>");
	}

	IQueryDefinitionHelper loaded() throws Exception {
		XMLQdsHelper helper = new XMLQdsHelper();
		helper.setResource(master);
		helper.load();
		return helper;
	}

	@Test
	public void childSlicesInheritFromTheirParent() throws Exception {
		IQueryDefinitionHelper helper = loaded();
		// Ids come in import order, then file order: base and same from base.xml, then other from
		// other.xml.
		assertEquals(Arrays.asList("base", "same", "other"), helper.getSliceIds());
		Slice same = helper.getSlice("same");
		assertEquals("DB", same.getExecutor());
		// same sets neither executor nor query id, so both come from base.
		assertEquals("q", same.getQuerySqlid());
		// A child field merges with the parent field of the same id: the child's name wins, while
		// sqlname, bedisplay and index come from base.
		assertEquals("Key", same.getField("id").getName());
		assertEquals("ID", same.getField("id").getSqlName());
		assertEquals("EXTRA", same.getField("extra").getSqlName());
		assertTrue(same.getField("id").isBeDisplay());
		assertEquals(1, same.getField("id").getIndex());
		Slice other = helper.getSlice("other");
		assertEquals("q2", other.getQuerySqlid());
		// Inheritance crosses files: other, in other.xml, takes the connection provider id main
		// from base.
		assertEquals("main", other.getConnProviderId());
		assertEquals("ID", other.getField("id").getSqlName());
		assertTrue(helper.hasSlice("other"));
		assertFalse(helper.hasSlice("none"));
		assertNull(helper.getSlice("none"));
	}

	@Test
	public void slicesAndFieldsAreSavedAndDeleted() throws Exception {
		IQueryDefinitionHelper helper = loaded();
		Slice base = helper.getSlice("base");
		base.setName("Base slice");
		helper.saveOrUpdateSlice(base);
		// Saving an existing slice must persist the new name, as a separate load shows.
		assertEquals("Base slice", loaded().getSlice("base").getName());

		Slice fresh = new Slice();
		fresh.setId("fresh");
		fresh.setName("Fresh");
		fresh.setExecutor("FILE");
		helper.saveOrUpdateSlice(fresh);
		// A slice found in no imported file gets a file of its own, named after its id, in the
		// basedir.
		assertTrue(new File(DIR + "fresh.xml").isFile());
		assertEquals("Fresh", loaded().getSlice("fresh").getName());
		// The new file is registered once, so the id is not listed twice.
		assertEquals(1, Collections.frequency(loaded().getSliceIds(), "fresh"));

		Field field = new Field();
		field.setId("name");
		field.setName("Name");
		field.setSqlName("NAME");
		field.setIndex(2);
		helper.saveOrUpdateField("base", field);
		assertEquals("NAME", loaded().getSlice("base").getField("name").getSqlName());
		helper.deleteField("base", field);
		// Deleting the field must persist too, as a new load shows.
		assertFalse(loaded().getSlice("base").hasField("name"));

		helper.deleteSlice(loaded().getSlice("fresh"));
		assertFalse(loaded().hasSlice("fresh"));
	}

	@Test
	public void aNewSliceKeepsAFileOfItsNameAndIsRegisteredUnderAFolderWithoutSlash() throws Exception {
		// kept.xml already exists, but it holds slice k, not kept.
		XmlFiles.write("qd/kept.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><slices><slice id=\"k\" name=\"K\"/></slices>");
		// This basedir has no trailing slash, so file names must still be joined to it with a
		// separator.
		master = XmlFiles.write("qd/qds.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qds><basedir value=\"target/xml/qd\">"
				+ "<import resource=\"base.xml\"/><import resource=\"kept.xml\"/></basedir></qds>");
		IQueryDefinitionHelper helper = loaded();
		for (String id : new String[] { "kept", "fresh" }) {
			Slice slice = new Slice();
			slice.setId(id);
			slice.setName(id);
			helper.saveOrUpdateSlice(slice);
		}
		// kept is listed right after k, the slice already in kept.xml, and fresh comes last.
		assertEquals(Arrays.asList("base", "same", "k", "kept", "fresh"), loaded().getSliceIds());
		try {
			helper.deleteField("none", new Field());
			fail("no such slice");
		} catch (SliceNotDefinedException expected) {
		}
	}

	@Test
	public void aSavedFieldIsInTheCachedSlice() throws Exception {
		XMLQdHelper helper = new XMLQdHelper(DIR + "base.xml", null);
		// With keepFresh off, lookups answer from the cache, so the saved field must also reach
		// the cached slice.
		helper.setKeepFresh(false);
		helper.load();
		Field field = new Field();
		field.setId("name");
		field.setSqlName("NAME");
		helper.saveOrUpdateField("base", field);
		assertEquals("NAME", helper.getSlice("base").getField("name").getSqlName());
	}

	@Test
	public void aNewChildSliceIsSavedIntoTheShippedTemplet() throws Exception {
		// This test writes into the shipped templet.xml, so its bytes are saved first and restored
		// in finally.
		Path templet = Paths.get("conf/qd/templet.xml");
		byte[] shipped = Files.readAllBytes(templet);
		try {
			XMLQdsHelper helper = new XMLQdsHelper();
			helper.setResource("conf/qd/qds.xml");
			helper.load();
			Slice child = new Slice();
			child.setId("child");
			child.setName("Child");
			child.setParent("city");
			helper.saveOrUpdateSlice(child);
			// Loading again reads the new slice from disk and resolves it against city.
			helper.load();
			// child sets no query id or fields, so city.select and the name field come from its
			// parent city.
			assertEquals("city.select", helper.getSlice("child").getQuerySqlid());
			assertEquals("NAME", helper.getSlice("child").getField("name").getSqlName());
		} finally {
			Files.write(templet, shipped);
		}
	}

	@Test
	public void aClasspathDefinitionIsFoundAgainOnItsReload() throws Exception {
		// target/test-classes is on the test classpath, so classpath:cp-qd.xml finds the copy.
		Files.copy(Paths.get(DIR + "base.xml"), Paths.get("target/test-classes/cp-qd.xml"), StandardCopyOption.REPLACE_EXISTING);
		XMLQdHelper helper = new XMLQdHelper("classpath:cp-qd.xml", null);
		helper.load();
		assertEquals("Base", helper.getSlice("base").getName());
		// A second lookup checks that the definition is still found when the helper reads it
		// again.
		assertEquals("Base", helper.getSlice("base").getName());
	}

	@Test
	public void lookupsRunningAtOnceEachFindTheSlice() throws Exception {
		final XMLQdHelper helper = new XMLQdHelper(DIR + "base.xml", null);
		helper.load();
		// 400 lookups over 8 threads check that concurrent reads each resolve the merged child
		// slice.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Slice>> answers = new ArrayList<Future<Slice>>();
		for (int i = 0; i < 400; i++) {
			answers.add(pool.submit(() -> helper.getSlice("same")));
		}
		for (Future<Slice> answer : answers) {
			assertEquals("Same file child", answer.get().getName());
		}
		pool.shutdown();
	}

	@Test
	public void aDefinitionPackedInAJarIsReadAgainAndNotWrittenBesideIt() throws Exception {
		File jar = new File("target/xml/qd.jar");
		// Packs a copy of base.xml into a jar as the entry jar-qd.xml.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("jar-qd.xml"));
			out.write(Files.readAllBytes(Paths.get(DIR + "base.xml")));
		}
		List<URL> urls = new ArrayList<URL>();
		urls.add(jar.toURI().toURL());
		// The jar comes first, then the whole test class path, so the new loader can load every
		// class itself.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(entry).toURI().toURL());
		}
		// The helper's own class loader must hold the jar, so the helper and dom4j are loaded apart.
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		// The parent sits above the system loader, so classes on the test class path are not taken
		// from it.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())) {
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> type = loader.loadClass(XMLQdHelper.class.getName());
			// The constructor's parameter type is looked up through the new loader, because the
			// test's own interface is a different class there.
			Object helper = type.getConstructor(String.class, loader.loadClass(IQueryDefinitionHelper.class.getName()))
					.newInstance("classpath:jar-qd.xml", null);
			type.getMethod("load").invoke(helper);
			Method getSlice = type.getMethod("getSlice", String.class);
			assertNotNull(getSlice.invoke(helper, "base"));
			// A second call reads the definition from inside the jar again.
			Object base = getSlice.invoke(helper, "base");
			assertNotNull(base);
			try {
				type.getMethod("saveOrUpdateSlice", loader.loadClass(Slice.class.getName())).invoke(helper, base);
				fail("a definition inside a jar is not written");
			} catch (InvocationTargetException expected) {
				// Reflection wraps the thrown exception, and only its simple name is compared
				// because its class belongs to the other loader.
				assertEquals("SliceUpdateException", expected.getCause().getClass().getSimpleName());
			}
		} finally {
			// Restoring the context loader keeps later tests on the normal class path.
			Thread.currentThread().setContextClassLoader(own);
		}
		assertFalse(new File("jar-qd.xml").exists());
	}

	@Test
	public void deletesBesideRunningLookupsEachTakeEffect() throws Exception {
		// Builds slice f with 100 fields, followed by 100 other slices s0 to s99.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><slices><slice id=\"f\">");
		for (int i = 0; i < 100; i++) {
			xml.append("<field id=\"f" + i + "\"/>");
		}
		xml.append("</slice>");
		for (int i = 0; i < 100; i++) {
			xml.append("<slice id=\"s" + i + "\"/>");
		}
		XmlFiles.write("qd/many.xml", xml.append("</slices>").toString());
		master = XmlFiles.write("qd/qds.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qds><basedir value=\"" + DIR + "\">"
				+ "<import resource=\"many.xml\"/></basedir></qds>");
		final IQueryDefinitionHelper helper = loaded();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// Reads f over and over on another thread until the task is cancelled.
		Future<?> lookups = pool.submit(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				helper.getSlice("f");
			}
		});
		try {
			// Each pass deletes one slice and one field of f while the reads go on.
			for (int i = 0; i < 100; i++) {
				Slice slice = new Slice();
				slice.setId("s" + i);
				helper.deleteSlice(slice);
				Field field = new Field();
				field.setId("f" + i);
				helper.deleteField("f", field);
			}
		} finally {
			// cancel(true) interrupts the reading thread, which ends its loop.
			lookups.cancel(true);
			pool.shutdown();
		}
		// All 100 slices and all 100 fields must be gone, so no delete was lost beside the reads.
		assertEquals(Arrays.asList("f"), loaded().getSliceIds());
		assertTrue(loaded().getSlice("f").getAllFields().isEmpty());
	}
}
