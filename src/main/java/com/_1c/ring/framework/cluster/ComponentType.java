/*
 * Maps the string codes of cluster component types to human-readable, localized descriptions. The
 * public constants are the only codes getComponentDescription recognizes, and each is switched to
 * one method of the nested IMessagesList interface. That interface's implementation is obtained
 * once from LocalizableFactory, and its @DefaultString values supply the fallback text. An unknown
 * code yields null rather than an exception, so callers must handle a missing description.
 */
package com._1c.ring.framework.cluster;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Типы компонентов 1C:Enterprise.
 */
public abstract class ComponentType {

  /**
   * Each constant also serves as a case label in getComponentDescription, so a new component type
   * needs a constant here, a matching case and a message method below.
   */
  public static final String WORKER = "WORKER";
  public static final String MANAGER = "MANAGER";
  public static final String GATEWAY = "GATEWAY";
  public static final String BALANCER_CENTRAL = "BALANCER_CENTRAL";
  public static final String BOSUN = "BOSUN";
  public static final String MESSAGING = "MESSAGING";
  public static final String NUMERATION_SERVICE = "NUMERATION_SERVICE";
  public static final String LOCK_SERVICE = "LOCK_SERVICE";
  public static final String TIMESOURCE_SERVICE = "TIMESOURCE_SERVICE";
  public static final String METADATASTORAGE_SERVICE = "METADATASTORAGE_SERVICE";
  public static final String SCHEDULER = "SCHEDULER";

  /**
   * The private constructor keeps the class from being instantiated; it is used only through its
   * static members.
   */
  private ComponentType() {
  }

  /**
   * Возвращает описание компонента, заданного по коду типа компонента.
   *
   * @param componentKey Код типа компонента
   * @return Описание компонента
   */
  @Nullable
  public static String getComponentDescription(@Nonnull String componentKey) {
    // Matching is exact and case-sensitive because a String switch uses equals; for example
    // "worker" falls to the default branch. A null key throws NullPointerException here.
    switch (componentKey) {
      case WORKER:
        return IMessagesList.Messages.worker_desc();
      case MANAGER:
        return IMessagesList.Messages.manager_desc();
      case GATEWAY:
        return IMessagesList.Messages.gateway_desc();
      case BALANCER_CENTRAL:
        return IMessagesList.Messages.balancer_desc();
      case BOSUN:
        return IMessagesList.Messages.bosun_desc();
      case MESSAGING:
        return IMessagesList.Messages.messaging_desc();
      case NUMERATION_SERVICE:
        return IMessagesList.Messages.numerator_desc();
      case LOCK_SERVICE:
        return IMessagesList.Messages.lock_desc();
      case TIMESOURCE_SERVICE:
        return IMessagesList.Messages.timesource_desc();
      case METADATASTORAGE_SERVICE:
        return IMessagesList.Messages.metadata_desc();
      case SCHEDULER:
        return IMessagesList.Messages.scheduler_desc();
      // An unrecognized code returns null instead of throwing.
      default:
        return null;
    }
  }

  @Localizable
  interface IMessagesList {

    /**
     * Shared implementation created once when the interface is initialized; every description
     * lookup goes through it.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("1C:Enteprise Working process")
    String worker_desc();

    @DefaultString("1C:Enteprise Cluster manager")
    String manager_desc();

    @DefaultString("1C:Enteprise Cluster gateway")
    String gateway_desc();

    @DefaultString("1C:Enteprise Load balancing service")
    String balancer_desc();

    @DefaultString("1C:Enteprise Cluster management and provisioning service")
    String bosun_desc();

    @DefaultString("1C:Enteprise Messaging service")
    String messaging_desc();

    @DefaultString("1C:Enteprise Autonumbering service")
    String numerator_desc();

    @DefaultString("1C:Enteprise Transaction lock service")
    String lock_desc();

    @DefaultString("1C:Enteprise Real-time timestamp service")
    String timesource_desc();

    @DefaultString("1C:Enteprise Cluster configuration storage service")
    String metadata_desc();

    @DefaultString("1C:Enteprise Job scheduler")
    String scheduler_desc();
  }
}
