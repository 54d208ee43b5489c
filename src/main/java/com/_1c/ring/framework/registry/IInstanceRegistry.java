package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Instance;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Экземпляр реестра экземпляров. Хранит в себе сведения об экземплярах.
 */
public interface IInstanceRegistry {
	/**
	 * Находит запись об экземпляре по имени.
	 * @param name имя экземпляра, не должно быть <code>null</code>.
	 * @return текущее состояние экземпляра или <code>null</code>, если запись не найдена.
	 */
	@Nullable
	Instance findByName(String name);

	/**
	 * Возвращает все экземпляры, содержащиеся в реестре экземпляров.
	 * @return коллекция всех экземпляров, всегда не <code>null</code>
	 */
	@Nonnull
	Collection<Instance> findAll();

	/**
	 * Добавляет экземпляр в реестр экземпляров.
	 * @param instance экземпляр для добавления. Не должен быть <code>null</code>.
	 * @throws InstanceAlreadyExistsException
	 */
	void add(@Nonnull Instance instance) throws InstanceAlreadyExistsException;

	/**
	 * Удаляет экземпляр из реестра экземпляров.
	 * @param name имя экземпляра для удаления. Не должного быть <code>null</code>
	 * @throws InstanceNotExistException
	 */
	void remove(@Nonnull String name) throws InstanceNotExistException;

	/**
	 * Выполняет принудительную запись текущего состояния реестра экземпляров.
	 * Метод может использоваться тогда, когда в процессе работы был получен экземпляр {@link Instance}
	 * методом {@link IInstanceRegistry#findByName(String)}/{@link IInstanceRegistry#findAll()}, его свойства были изменены,
	 * и необходимо сохранить изменения.
	 */
	void write();

	/**
	 * Возвращает список экземпляров выбранного типа, зарегистрированных в реестре экземпляров
	 * @param forType тип экземпляров для фильтрации, не может быть <code>null</code>
	 * @return экземпляры выбранного типа или пустая коллекция, если экземпляров выбранного типа нет в реестре.
	 */
	@Nonnull
	List<Instance> findByType(@Nonnull String forType);
}
