package de.obvara.tools.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.claptz.stage.main.OpenCLIOptionDescriptor;

import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Command lines processed with option descriptors that are beans of the configuration.
 */
class CLIProcessorTest {

	/**
	 * The program's descriptor for documents to open, configured from its element: "open" leaves
	 * its values as operands, "code" sets the result code at once, "fail" sets a message and fails.
	 */
	public static class TestDescriptor extends OpenCLIOptionDescriptor {

		private IElement element;

		@Override
		public boolean canProcessArgument(String argument) {
			String pattern = element.attributeValue("argPattern", null);
			return pattern != null && argument.matches(pattern);
		}

		@Override
		public void configure(IElement element) {
			super.configure(element);
			this.element = element;
		}

		@Override
		public boolean isMainOption() {
			return Boolean.parseBoolean(element.attributeValue("main", "false"));
		}

		@Override
		public void processOption(ICLIProcessor processor, ICLIOption option) throws CLIException {
			switch (element.attributeValue("action", "")) {
			case "open":
				super.processOption(processor, option);
				break;
			case "code":
				processor.setResultCode(Integer.parseInt(option.getValues()[0]));
				break;
			case "fail":
				processor.setResultMessage("broken");
				throw new CLIException("failed");
			default:
			}
		}
	}

	/**
	 * Collects the remaining operands; fails on the operand "bad".
	 */
	static class Client implements ICLIProcessorClient {

		final List<Object> operands = new ArrayList<>();

		ICLIProcessor cleanedUp;

		@Override
		public void cleanupLicenseAttributes(ICLIProcessor processor) {
			cleanedUp = processor;
		}

		@Override
		public void processCommandlineRemainingOperand(Object operand) {
			if ("bad".equals(operand)) {
				throw new IllegalArgumentException("bad operand");
			}
			operands.add(operand);
		}
	}

	@BeforeAll
	static void createDescriptorBeans() throws Exception {
		createBean("cli.open", "<option opt='o' longopt='open' main='true' argPattern='.*[.]pdf' action='open'/>");
		createBean("cli.code", "<option opt='c' action='code'/>");
		createBean("cli.fail", "<option opt='f' main='true' action='fail'/>");
	}

	private static void createBean(String id, String xml) throws Exception {
		String element = xml.replace("<option ", "<option realizedClass='" + TestDescriptor.class.getName() + "' ");
		IElement configuration = ElementFactory.get()
				.parse(new ByteArrayInputStream(element.getBytes(StandardCharsets.UTF_8))).getRootElement();
		BeanContainer.get().createBean(id, ProxyCLIOptionDescriptor.class.getName(), configuration);
	}

	private static Client process(String... args) {
		Client client = new Client();
		int rc = CLIProcessor.processCommandline(new CLICommandlineParser().parse(args), client);
		assertEquals(rc, client.cleanedUp.getResultCode());
		return client;
	}

	@Test
	void optionsRunTheirProcessorsAndLeaveOperandsToTheClient() {
		// "-c" runs at once, the main option "--open" when the command line ends
		Client client = process("--open", "a.pdf", "b.pdf", "-c", "7");
		assertEquals(7, client.cleanedUp.getResultCode());
		assertEquals(List.of("a.pdf", "b.pdf"), client.operands);
		assertTrue(client.cleanedUp.isEmpty());
		// a plain first argument goes to the descriptor accepting it
		client = process("c.pdf");
		assertEquals(CLIProcessor.RC_DEFAULT, client.cleanedUp.getResultCode());
		assertEquals(List.of("c.pdf"), client.operands);
	}

	@Test
	void failuresGiveTheirResultCodes() {
		Client client = process("notes.txt");
		assertEquals(-1, client.cleanedUp.getResultCode());
		assertEquals("Invalid command line argument 'notes.txt'.", client.cleanedUp.getResultMessage());
		// the pending main option still runs before the unknown option aborts
		client = process("-o", "d.pdf", "-zz");
		assertEquals(-4, client.cleanedUp.getResultCode());
		assertArrayEquals(new Object[] { "d.pdf" }, client.cleanedUp.getOperands());
		// a failing processor keeps the message it set
		client = process("-f");
		assertEquals(-2, client.cleanedUp.getResultCode());
		assertEquals("broken", client.cleanedUp.getResultMessage());
		// a failing client: the operand leaves the stack all the same
		client = process("-o", "bad");
		assertEquals(-3, client.cleanedUp.getResultCode());
		assertEquals("bad operand", client.cleanedUp.getResultMessage());
		assertTrue(client.cleanedUp.isEmpty());
	}

}
