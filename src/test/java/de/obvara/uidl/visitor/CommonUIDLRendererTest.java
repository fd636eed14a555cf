/*
 * Reads a UI description from JSON with Jackson, where "@type" names each component class. A
 * TextRenderer then walks it, turning each component into one text line. Values starting with "@"
 * are bound: "@person.name" resolves through the UIDLScope entry "person", and "@uidlActions.save"
 * resolves to a bean in the BeanContainer. The first test renders, writes a new name through the
 * binding and fires the button's action. The second test builds nested panels with UIDLBuilder and
 * checks where end() returns.
 */
package de.obvara.uidl.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.bean.BeanContainer;
import de.obvara.uidl.common.UIDLBuilder;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * UI descriptions read from JSON or built with the {@link UIDLBuilder}, walked by a renderer that
 * renders each component as a line of text.
 */
class CommonUIDLRendererTest {

	/**
	 * The data behind the form.
	 */
	public static class Person {

		/**
		 * These initial values appear in the rendered lines as "text Alice" and "checkbox
		 * News=true".
		 */
		private String name = "Alice";

		private boolean subscribed = true;

		public String getName() {
			return name;
		}

		public boolean isSubscribed() {
			return subscribed;
		}

		/**
		 * The name binding writes back through this setter. Person has no setter for subscribed.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * The actions of the form, a bean of the configuration.
	 */
	public static class Actions {

		/**
		 * Package-private so the test can see which calls reached save.
		 */
		final List<String> saved = new ArrayList<>();

		public void save() {
			saved.add("saved");
		}
	}

	/**
	 * Renders each component as a text line; components with an id are registered.
	 */
	static class TextRenderer extends CommonUIDLRenderer {

		/**
		 * Lines are added in the order render runs. Containers visit their children first, so a
		 * child's line comes before its parent's.
		 */
		final List<String> lines = new ArrayList<>();

		final UIDLScope scope;

		TextRenderer(UIDLScope scope) {
			this.scope = scope;
		}

		/**
		 * The line is stored as the component's impl and returned as the visit result.
		 */
		private Object render(UIDLComponent component, String line) {
			lines.add(line);
			component.setImpl(line);
			// Only components with an id are registered, so lookupComponent finds "form" and
			// "name" but not the label.
			if (component.getId() != null) {
				registerComponent(component.getId(), line);
			}
			return line;
		}

		@Override
		public Object visitFromButton(UIDLButton c) {
			return render(c, "button " + c.getText().getValue(scope));
		}

		@Override
		public Object visitFromCheckBox(UIDLCheckBox c) {
			// The bound value prints as "true" for the Person above.
			return render(c, "checkbox " + c.getText().getValue(scope) + "=" + c.getSelected().getValue(scope));
		}

		@Override
		public Object visitFromFill(UIDLFill c) {
			return render(c, "fill");
		}

		@Override
		public Object visitFromGroup(UIDLGroup c) {
			// The super call visits the children before the group's own line is added. For
			// example, "checkbox" and "password" come before "group Options".
			super.visitFromGroup(c);
			return render(c, "group " + c.getText().getValue(scope));
		}

		@Override
		public Object visitFromLabel(UIDLLabel c) {
			return render(c, "label " + c.getText().getValue(scope));
		}

		@Override
		public Object visitFromPanel(UIDLPanel c) {
			super.visitFromPanel(c);
			// The JSON layout gives "grid" and "2", so the line reads "panel grid/2".
			return render(c, "panel " + c.getLayout().getContainer() + "/" + c.getLayout().getColumns());
		}

		@Override
		public Object visitFromPasswordField(UIDLPasswordField c) {
			return render(c, "password");
		}

		@Override
		public Object visitFromTextField(UIDLTextField c) {
			return render(c, "text " + c.getText().getValue(scope));
		}
	}

	/**
	 * Plain strings such as "Name" are literals. The password field's text is never printed, since
	 * its renderer writes only "password".
	 */
	private static final String JSON = """
			{ "component": {
			    "@type": "de.obvara.uidl.model.UIDLPanel", "id": "form",
			    "layout": { "container": "grid", "columns": "2" },
			    "children": [
			      { "@type": "de.obvara.uidl.model.UIDLLabel", "text": "Name" },
			      { "@type": "de.obvara.uidl.model.UIDLTextField", "id": "name", "text": "@person.name" },
			      { "@type": "de.obvara.uidl.model.UIDLGroup", "text": "Options", "children": [
			        { "@type": "de.obvara.uidl.model.UIDLCheckBox", "text": "News", "selected": "@person.subscribed" },
			        { "@type": "de.obvara.uidl.model.UIDLPasswordField", "text": "secret" } ] },
			      { "@type": "de.obvara.uidl.model.UIDLFill" },
			      { "@type": "de.obvara.uidl.model.UIDLButton", "text": "Save", "onSelection": "@uidlActions.save" } ] } }
			""";

	@Test
	void jsonDescriptionIsRenderedWithTheValuesOfItsScope() throws Exception {
		UIDLUI ui = new ObjectMapper().readValue(JSON, UIDLUI.class);
		Actions actions = new Actions();
		// The bean must be registered before the button's action resolves "@uidlActions". The
		// finally block removes it again so no other test sees it.
		BeanContainer.get().registerBean("uidlActions", null, actions);
		try {
			Person person = new Person();
			UIDLScope scope = new UIDLScope(null, null, null);
			scope.put("person", person);
			TextRenderer renderer = new TextRenderer(scope);
			// visitFromUI returns the root panel's visit result, which is the panel's own line.
			assertEquals("panel grid/2", renderer.visitFromUI(ui));
			assertEquals(List.of("label Name", "text Alice", "checkbox News=true", "password", "group Options", "fill",
					"button Save", "panel grid/2"), renderer.lines);
			assertEquals("text Alice", renderer.lookupComponent("name"));
			UIDLPanel form = (UIDLPanel) ui.getComponent();
			// Deserialization sets the parent link of each child.
			assertSame(form, form.getChildren().get(1).getParent());

			// the user edits the name and presses the button
			UIDLTextField name = (UIDLTextField) form.getChildren().get(1);
			// Setting the value through the scope calls Person.setName.
			name.getText().setValue(scope, "Bob");
			assertEquals("Bob", person.getName());
			((UIDLButton) form.getChildren().get(4)).getOnSelection().perform(scope, null);
			assertEquals(List.of("saved"), actions.saved);
		} finally {
			BeanContainer.get().unregisterBean("uidlActions");
		}
	}

	@Test
	void builderNestsPanelsAndEndsAtTheRoot() {
		// end() closes the inner panel, so the current component is the root panel again.
		UIDLBuilder builder = new UIDLBuilder().createPanel().createLabel("Name").createPanel().createTextField("x")
				.end();
		assertEquals(UIDLPanel.class, builder.getComponent().getClass());
		// "after" goes into the root, and this end() closes the root itself.
		UIDLUI ui = builder.createLabel("after").end().getUI();
		UIDLPanel root = (UIDLPanel) ui.getComponent();
		// The root holds three children: the label "Name", the inner panel and the label "after".
		assertEquals(3, root.getChildren().size());
		// With no panel left open, end() throws NoSuchElementException.
		assertThrows(NoSuchElementException.class, builder::end);

		UIDLScope scope = new UIDLScope(null, null, null);
		TextRenderer renderer = new TextRenderer(scope) {
			@Override
			public Object visitFromPanel(UIDLPanel c) {
				// Children are visited but the panel itself adds no line. Only labels and text
				// fields remain, in document order.
				visitFromContainer(c);
				return "panel";
			}
		};
		renderer.visitFromUI(ui);
		assertEquals(List.of("label Name", "text x", "label after"), renderer.lines);
	}

}
