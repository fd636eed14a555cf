package de.obvara.stage.sampling.ui;

import com.cabaret.application.processor.DetailViewer;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Creates the {@link PacketInfo} of the application window; performed as a functor it brings the
 * packet info of the window to the front.
 */
@BeanComponent(role = DetailViewer.ROLE)
public class PacketInfoFactory implements IFactory<PacketInfo>, IFunctor<Object> {

	@Override
	public PacketInfo createInstance(IArgs args) {
		return new PacketInfo(this);
	}

	@Override
	public Class<? extends PacketInfo> getResultType() {
		return PacketInfo.class;
	}

	@Override
	public Object perform(IFunctorCall call) {
		PacketListFactory.activate(PacketInfo.class);
		return null;
	}

}
