package de.obvara.stage.sampling.ui;

import com.cabaret.application.processor.IndependentViewer;
import com.cabaret.application.processor.ViewPartProcessor;
import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Creates the {@link PacketList} of the application window; performed as a functor it brings the
 * packet list of the window to the front.
 */
@BeanComponent(role = IndependentViewer.ROLE)
public class PacketListFactory implements IFactory<PacketList>, IFunctor<Object> {

	/**
	 * Bring the first view part of <code>type</code> in the running window to the front.
	 */
	static void activate(Class<?> type) {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window == null) {
			return;
		}
		for (ViewPartProcessor viewPart : window.getViewParts()) {
			if (type.isInstance(viewPart)) {
				viewPart.activate();
				return;
			}
		}
	}

	@Override
	public PacketList createInstance(IArgs args) {
		return new PacketList(this);
	}

	@Override
	public Class<? extends PacketList> getResultType() {
		return PacketList.class;
	}

	@Override
	public Object perform(IFunctorCall call) {
		activate(PacketList.class);
		return null;
	}

}
